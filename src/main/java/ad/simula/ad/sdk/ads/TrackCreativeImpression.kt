/*
 * Reports an impression for the ad's impression id using the presentation's API key.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

internal suspend fun trackCreativeImpression(
    ad: SimulaApiClient.AdLoadResult,
    presentation: InterstitialPresentation,
) {
    SimulaApiClient.trackImpression(ad.impressionId, presentation.apiKey)
}
