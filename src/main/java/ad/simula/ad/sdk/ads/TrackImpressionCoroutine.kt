/*
 * Reports the presentation's impression through the API client, sending its impression ID and API
 * key.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

class TrackImpressionCoroutine(private val presentation: RewardedPresentation) {
    suspend operator fun invoke() {
        SimulaApiClient.trackImpression(presentation.impressionId, presentation.apiKey)
    }
}
