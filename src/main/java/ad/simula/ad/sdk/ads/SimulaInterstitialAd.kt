package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.core.simulaScope
import ad.simula.ad.sdk.network.SimulaApiClient
import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import kotlinx.coroutines.launch

/** A full-screen interstitial for one ad unit: [load] it, then [show] it once it is loaded. */
class SimulaInterstitialAd(val adUnitId: String) {
    /** Told, on the main thread, how a load ended. */
    interface Listener {
        fun onAdLoaded(ad: SimulaInterstitialAd)
        fun onAdFailedToLoad(ad: SimulaInterstitialAd, error: SimulaAdError)
    }

    /**
     * Idle → Loading → Ready → Shown; a failed load returns to Idle.
     */
    internal sealed interface State {
        data object Idle : State
        data object Loading : State
        data class Ready(val ad: SimulaApiClient.AdLoadResult, val loadedAtElapsed: Long) : State
        data object Shown : State
    }

    var listener: Listener? = null

    @Volatile
    internal var state: State = State.Idle

    /** Bumped by each load; results of an older generation are dropped. */
    @Volatile
    internal var loadGeneration = 0

    @Volatile
    internal var currentKey: String? = null
    private var loadStartedAtElapsed = 0L

    /**
     * A null or empty charId gives the same key: "|Ava". "ava" and "Ava" give "ava|Ava".
     */
    internal fun dedupKey(charId: String?, charName: String): String = "${charId.orEmpty()}|$charName"

    /**
     * Measured from the most recent load call.
     */
    internal fun elapsedSinceLoad(): Long = SystemClock.elapsedRealtime() - loadStartedAtElapsed

    /** Loads an ad for the character; does nothing while an ad for the same character is loading or ready. */
    fun load(charName: String, charId: String? = null, charImage: String? = null, charDesc: String? = null) {
        // A different character, or an Idle or Shown state, starts a new load even mid-load; the
        // older generation's result is then dropped.
        val busy = state is State.Loading || state is State.Ready
        if (busy && currentKey == dedupKey(charId, charName)) return
        // Incremented before capture, so the first load is generation 1.
        val generation = ++loadGeneration
        loadStartedAtElapsed = SystemClock.elapsedRealtime()
        state = State.Loading
        simulaScope.launch { loadAdBody(generation, charId, charName, charImage, charDesc) }
    }

    /**
     * State returns to Idle before the listener runs, so the listener may call load again.
     */
    internal fun failLoad(error: SimulaAdError) {
        state = State.Idle
        listener?.onAdFailedToLoad(this, error)
    }

    internal fun failLoadOnMain(generation: Int, error: SimulaAdError) {
        // Posted to the main looper because Listener promises main-thread calls.
        Handler(Looper.getMainLooper()).post(ConfineToMainRunnable { failLoadOnMainBlock(generation, error) })
    }

    /** Shows a loaded ad in the SDK's interstitial activity; an ad shows once. */
    fun show(activity: Activity, callbacks: InterstitialCallbacks) {
        // Unless the ad is ready, show does nothing and no callback fires.
        val ready = state as? State.Ready ?: return
        // Marked Shown before the activity starts, so a second show does nothing.
        state = State.Shown
        SimulaInterstitialActivity.presentation = InterstitialPresentation(ready.ad, callbacks, SimulaAds.apiKey)
        activity.startActivity(Intent(activity, SimulaInterstitialActivity::class.java))
    }
}
