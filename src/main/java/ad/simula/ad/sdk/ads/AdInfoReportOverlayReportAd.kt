package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/** Reports an ad with the given flag. */
internal suspend fun reportAdFromAdInfoOverlay(adId: String, flag: String, apiKey: String) {
    // The note is always null from this overlay.
    SimulaApiClient.reportAd(adId, apiKey, flag, null)
}
