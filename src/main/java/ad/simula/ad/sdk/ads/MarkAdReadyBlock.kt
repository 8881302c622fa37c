package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.ads.SimulaInterstitialAd.State
import ad.simula.ad.sdk.network.SimulaApiClient

import android.os.SystemClock

/** Makes a loaded ad ready on the main thread and tells the listener. */
internal fun SimulaInterstitialAd.markAdReadyBlock(generation: Int, ad: SimulaApiClient.AdLoadResult) {
    // A superseded result must not become Ready or notify the listener.
    if (generation != loadGeneration) return
    // Elapsed realtime keeps the load timestamp immune to wall-clock changes.
    state = State.Ready(ad = ad, loadedAtElapsed = SystemClock.elapsedRealtime())
    listener?.onAdLoaded(this)
}
