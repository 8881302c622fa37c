package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.loadAd
import ad.simula.ad.sdk.telemetry.Telemetry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The background part of [SimulaInterstitialAd.load]: session, request, then the result on main. */
internal suspend fun SimulaInterstitialAd.loadAdBody(generation: Int, charId: String?, charName: String, charImage: String?, charDesc: String?) {
    try {
        // Ensure the device session via the shared store, then confirm
        // this generation wasn't superseded while we waited.
        val sessionId = SimulaAds.store.ensureSession()
        // Session lookup may suspend; a newer load started meanwhile wins, so exit silently.
        if (generation != loadGeneration) return
        if (sessionId.isNullOrBlank()) {
            failLoadOnMain(generation, SimulaAdError.NoSession)
            return
        }
        // Tag this load with the character identity it was dispatched with.
        // Written on main to avoid a race with concurrent loads.
        withContext(Dispatchers.Main) { setCurrentKeyBlock(generation, charId, charName) }
        // Rechecked because the main-thread hop can let another load begin.
        if (generation != loadGeneration) return
        val ad = SimulaApiClient.loadAd(adUnitId, sessionId, charId, charName, charImage, charDesc)
        // The network call may take long; discard the result if superseded.
        if (generation != loadGeneration) return
        val html = ad.renderedHtml
        // A response without an inserted ad or usable HTML counts as no fill, not an error.
        if (!ad.adInserted || html.isNullOrBlank()) {
            failLoadOnMain(generation, SimulaAdError.NoFill)
            return
        }
        // Report the successful load together with the elapsed load time.
        Telemetry.recordLifecycle("load_success", "interstitial", adUnitId, ad.impressionId, loadMs = elapsedSinceLoad())

        withContext(Dispatchers.Main) { markAdReadyBlock(generation, ad) }
    } catch (e: Exception) {
        Telemetry.recordError("interstitial:load", e::class.java.simpleName, e.message, where = "SimulaInterstitialAd.load")
        failLoadOnMain(generation, SimulaAdError.Network(e))
    }
}
