/*
 * Defines fallback flow states: content, fetching, done, or showing one ad by index from a list.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

internal sealed interface FallbackPhase {
    data object Content : FallbackPhase
    data object Fetching : FallbackPhase
    data class Showing(
        val ads: List<SimulaApiClient.FallbackAd>,
        val index: Int,
    ) : FallbackPhase
    data object Done : FallbackPhase
}
