/*
 * Reports a click for the ad's impression id using the presentation's API key.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

internal suspend fun trackCreativeClick(
    ad: SimulaApiClient.AdLoadResult,
    presentation: InterstitialPresentation,
) {
    SimulaApiClient.trackClick(ad.impressionId, presentation.apiKey)
}
