/*
 * Carries one rewarded showing's ad data and callbacks, and is built only inside the SDK. The vars
 * hold mutable progress for the showing's screen.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.AdBehavior

/** One showing of a rewarded ad; outlives a recreated screen. */
class RewardedPresentation internal constructor(
    internal val adBehavior: AdBehavior?,
    internal val callbacks: InterstitialCallbacks,
    internal val impressionId: String,
    internal val apiKey: String,
    internal val trackingUrl: String?,
    internal val destination: String,
    internal val iframeUrl: String,
    internal val renderedHtml: String,
    internal val sessionId: String,
    internal val adUnitId: String,
    internal val onVerified: (Result<String?>) -> Unit,
) {
    internal var rewardEarned = false
    internal var accumulatedPlayTimeMs = 0L
    /**
     * This flag lets a screen report displayed once per showing.
     */
    internal var displayedReported = false
}
