/*
 * Runs one rewarded-ad load: it ensures a session, records the dedup key on the main thread,
 * fetches the ad, then commits it on the main thread. After each awaited step it compares
 * generation with loadGeneration, so a superseded load stops without reporting anything. Failures
 * go through failLoadOnMain.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.loadRewarded
import ad.simula.ad.sdk.telemetry.Telemetry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SimulaRewardedAd.runLoad(
    generation: Int,
    charId: String,
    charName: String,
    charImage: String,
    charDesc: String,
) {
    try {
        val session = SimulaAds.store.ensureSession()
        // A newer load supersedes this one; drop the result silently.
        if (generation != loadGeneration) return
        if (session.isNullOrBlank()) {
            failLoadOnMain(generation, SimulaAdError.NoSession)
            return
        }
        // The key is set before the network request, so it holds even if the fetch later fails.
        withContext(Dispatchers.Main) { applyCurrentKey(generation, charId, charName) }
        if (generation != loadGeneration) return

        val ad = SimulaApiClient.loadRewarded(adUnitId, session, charId, charName, charImage, charDesc)
        if (generation != loadGeneration) return
        // A blank iframe URL leaves nothing to display, so it counts as no fill.
        if (ad.iframeUrl.isBlank()) {
            failLoadOnMain(generation, SimulaAdError.NoFill)
            return
        }

        Telemetry.recordLifecycle("load_success", "rewarded", adUnitId, ad.impressionId, null, elapsedSinceLoad(), null)
        withContext(Dispatchers.Main) { applyLoadedAd(generation, session, ad) }
    } catch (e: Exception) {
        Telemetry.recordError("rewarded:load", e.javaClass.simpleName, e.message, "SimulaRewardedAd.load")
        failLoadOnMain(generation, SimulaAdError.Network(e))
    }
}
