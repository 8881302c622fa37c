package ad.simula.ad.sdk.model

/**
 * Creative block of an ad.
 */
data class Creative(
    val type: String = "",
    val bundleUrl: String? = null,
    val adUnitType: AdUnitType = AdUnitType.INTERSTITIAL,
)
