package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/** Reports a native ad with the given flag. */
internal suspend fun reportAdFromNativeAdInfoOverlay(adId: String, flag: String, apiKey: String) {
    // Same call shape as the non-native overlay, note null.
    SimulaApiClient.reportAd(adId, apiKey, flag, null)
}
