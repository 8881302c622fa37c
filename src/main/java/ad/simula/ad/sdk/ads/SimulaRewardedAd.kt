package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.core.simulaScope
import ad.simula.ad.sdk.network.SimulaApiClient
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlinx.coroutines.launch

/** A rewarded ad for one ad unit: [load] it, [show] it, and hear the reward's verification. */
class SimulaRewardedAd(val adUnitId: String) {
    /** Told, on the main thread, how a load ended and what the server said of the reward. */
    interface Listener {
        fun onAdLoaded(ad: SimulaRewardedAd)
        fun onAdFailedToLoad(ad: SimulaRewardedAd, error: SimulaAdError)

        /** The verified reward's token (null when the server had granted it already), or the failure. */
        fun onRewardVerified(ad: SimulaRewardedAd, result: Result<String?>)
    }

    /**
     * The same lifecycle as the interstitial: Idle → Loading → Ready → Shown, and back to Idle on
     * failure.
     */
    internal sealed interface State {
        data object Idle : State
        data object Loading : State
        data class Ready(val ad: SimulaApiClient.RewardedInitResult, val loadedAtElapsed: Long) : State
        data object Shown : State
    }

    var listener: Listener? = null

    @Volatile
    internal var state: State = State.Idle

    @Volatile
    internal var loadGeneration = 0

    @Volatile
    internal var currentKey: String? = null
    /**
     * show passes an empty string while this is null.
     */
    internal var sessionId: String? = null
    internal var impressionId: String? = null
    private var loadStartedAtElapsed = 0L

    /**
     * A null or empty charId gives the same key: "|Ava".
     */
    internal fun dedupKey(charId: String?, charName: String): String = "${charId.orEmpty()}|$charName"

    internal fun elapsedSinceLoad(): Long = SystemClock.elapsedRealtime() - loadStartedAtElapsed

    /** Loads an ad for the character; does nothing while an ad for the same character is loading or ready. */
    fun load(charId: String, charName: String, charImage: String, charDesc: String) {
        // A different character, or an Idle or Shown state, starts a new load; the older
        // generation's result is then dropped.
        val busy = state is State.Loading || state is State.Ready
        if (busy && currentKey == dedupKey(charId, charName)) return
        val generation = ++loadGeneration
        loadStartedAtElapsed = SystemClock.elapsedRealtime()
        state = State.Loading
        simulaScope.launch { runLoad(generation, charId, charName, charImage, charDesc) }
    }

    /**
     * State returns to Idle before the listener runs, so the listener may reload.
     */
    internal fun failLoad(error: SimulaAdError) {
        state = State.Idle
        listener?.onAdFailedToLoad(this, error)
    }

    /** Shows a loaded ad in [SimulaRewardedActivity]; an ad shows once. */
    fun show(activity: Activity, callbacks: InterstitialCallbacks) {
        // Unless the ad is ready, show does nothing and no callback fires.
        val ready = state as? State.Ready ?: return
        state = State.Shown
        val ad = ready.ad
        // Written before startActivity so the new screen finds it in onCreate; a second show
        // before then replaces it.
        SimulaRewardedActivity.presentation = RewardedPresentation(
            adBehavior = ad.adBehavior,
            callbacks = callbacks,
            impressionId = ad.impressionId.orEmpty(),
            apiKey = SimulaAds.apiKey,
            trackingUrl = ad.trackingUrl,
            destination = ad.destination,
            iframeUrl = ad.iframeUrl,
            renderedHtml = ad.renderedHtml,
            sessionId = sessionId.orEmpty(),
            adUnitId = adUnitId,
        ) { result ->
            Handler(Looper.getMainLooper()).post(
                SimulaRewardedAdConfineToMainRunnable { listener?.onRewardVerified(this, result) },
            )
        }
        // Verification results are posted to the main thread, and the listener is read at
        // delivery, so a listener set after show still hears them.
        activity.startActivity(Intent(activity, SimulaRewardedActivity::class.java))
    }
}
