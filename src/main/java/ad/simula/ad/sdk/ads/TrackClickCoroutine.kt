/*
 * Reports a click on the presentation's impression through the API client, sending its impression
 * ID and API key.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

class TrackClickCoroutine(private val presentation: RewardedPresentation) {
    suspend operator fun invoke() {
        SimulaApiClient.trackClick(presentation.impressionId, presentation.apiKey)
    }
}
