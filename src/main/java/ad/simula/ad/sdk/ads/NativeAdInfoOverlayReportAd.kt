package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/** Reports a native ad with the given flag. */
internal suspend fun reportAdFromNativeAdInfoOverlay(adId: String, flag: String, ifi: String?) {
    // Same call shape as the non-native overlay, third argument null.
    SimulaApiClient.reportAd(adId, flag, null, ifi)
}
