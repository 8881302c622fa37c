/*
 * Exercises the SDK's public API from one Compose activity. It starts the SDK from two intent
 * extras, then composes a mini-game invitation and a native ad slot. It also begins the
 * full-screen ad chain. The interstitial is loaded at creation and shown as soon as it loads. Its
 * close callback loads the rewarded ad, so the rewarded ad is requested only after the
 * interstitial closes, and never if the interstitial fails to load. The gameOpen state is shared
 * by the invitation, the game and the Back handler.
 */
package ad.simula.example

import ad.simula.ad.sdk.ads.InterstitialCallbacks
import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.ads.SimulaInterstitialAd
import ad.simula.ad.sdk.ads.SimulaRewardedAd
import ad.simula.ad.sdk.minigame.SimulaMiniGame
import ad.simula.ad.sdk.minigame.SimulaMiniGameInvitation
import ad.simula.ad.sdk.nativead.SimulaNativeAd
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** An app's part, through the SDK's public API only: start, an interstitial, a rewarded ad, a native slot, a game. */
class ExampleActivity : ComponentActivity() {
    /**
     * This is Compose state, so a write recomposes the content: true hides the invitation and
     * composes the game and its Back handler.
     */
    private val gameOpen = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are required, because !! throws when the launching intent lacks either. The
        // SDK is started before any ad object exists, since show reads SimulaAds.apiKey.
        SimulaAds.initialize(this, intent.getStringExtra("apiKey")!!, intent.getStringExtra("baseUrl")!!)
        setContent {
            Column(Modifier.fillMaxSize().background(Color(0xFFF3F4F6))) {
                SimulaMiniGameInvitation(
                    visible = !gameOpen.value,
                    title = "Play trivia",
                    subText = "A quick round with Ava",
                    ctaText = "Play",
                    charImage = "",
                    onClick = { log("invitation clicked"); gameOpen.value = true },
                    onClose = { log("invitation closed") },
                )
                Text("Example app", color = Color.Black)
                SimulaNativeAd(adUnitId = "native-demo", position = 1, onError = { log("native error $it") })
            }
            // The game and its BackHandler exist only while open, so Back otherwise keeps the
            // activity's default behaviour.
            if (gameOpen.value) {
                SimulaMiniGame(gameType = "trivia", onClose = { log("game closed"); gameOpen.value = false })
                BackHandler { log("game closed by Back"); gameOpen.value = false }
            }
        }
        loadInterstitial()
    }

    private fun loadInterstitial() = SimulaInterstitialAd("interstitial-demo").apply {
        listener = object : SimulaInterstitialAd.Listener {
            override fun onAdLoaded(ad: SimulaInterstitialAd) {
                log("interstitial loaded")
                // The ad is shown directly from the load callback. Its afterClose starts the
                // rewarded load, chaining the two ads.
                ad.show(this@ExampleActivity, callbacks("interstitial") { loadRewarded() })
            }
            override fun onAdFailedToLoad(ad: SimulaInterstitialAd, error: SimulaAdError) = log("interstitial failed $error")
        }
    }.load(charName = "Ava", charId = "ava")

    private fun loadRewarded() = SimulaRewardedAd("rewarded-demo").apply {
        listener = object : SimulaRewardedAd.Listener {
            override fun onAdLoaded(ad: SimulaRewardedAd) {
                log("rewarded loaded")
                // The empty afterClose means nothing follows the rewarded ad.
                ad.show(this@ExampleActivity, callbacks("rewarded") {})
            }
            override fun onAdFailedToLoad(ad: SimulaRewardedAd, error: SimulaAdError) = log("rewarded failed $error")
            // The result carries the token, null when the reward was already granted, or the
            // failure.
            override fun onRewardVerified(ad: SimulaRewardedAd, result: Result<String?>) = log("reward verified $result")
        }
    }.load(charId = "ava", charName = "Ava", charImage = "", charDesc = "A friendly guide")

    /**
     * A fresh callbacks object is made per ad. The name prefixes each log line, and afterClose
     * runs only after the close has been logged.
     */
    private fun callbacks(name: String, afterClose: () -> Unit) = object : InterstitialCallbacks {
        override fun onDisplayed() = log("$name displayed")
        override fun onClicked() = log("$name clicked")
        override fun onClosed() { log("$name closed"); afterClose() }
    }

    private fun log(line: String) = println("[example] $line")
}
