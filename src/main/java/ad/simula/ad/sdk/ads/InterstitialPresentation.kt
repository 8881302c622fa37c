package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/** One showing of an interstitial; outlives a recreated screen. */
internal class InterstitialPresentation(
    val ad: SimulaApiClient.AdLoadResult,
    val callbacks: InterstitialCallbacks,
    val apiKey: String,
) {
    /**
     * Kept here rather than in the screen, so a recreated screen resumes the gate and does not
     * report display again.
     */
    var accumulatedGateTimeMs = 0L
    var displayedReported = false
}
