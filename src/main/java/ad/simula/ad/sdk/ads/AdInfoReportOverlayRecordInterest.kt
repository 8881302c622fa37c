package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/** Records the user's interest value for an ad. */
internal suspend fun recordInterestFromAdInfoOverlay(adId: String, value: Int, apiKey: String) {
    // Forwards the interest value unchanged; no range check here.
    SimulaApiClient.recordInterest(adId, value, apiKey)
}
