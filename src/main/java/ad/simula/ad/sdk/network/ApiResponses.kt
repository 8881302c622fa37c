/*
 * Describes the JSON bodies the ad server returns for interstitial, rewarded, native and minigame
 * loads, decoded with kotlinx.serialization. The interstitial load reply can nest an
 * ApiAdBehavior, which groups the close, store-prompt, overlay and redirect settings, and it can
 * also nest a creative. Each nested object is nullable and defaults to null, so a reply that
 * leaves one out still decodes. NativeAdApiResponse.adResponse is the one field with no default,
 * so a native reply that omits it fails to decode.
 */
package ad.simula.ad.sdk.network

import kotlinx.serialization.Serializable

/** Response bodies of the server routes; every optional key defaults so a reply that omits it decodes. */
@Serializable
internal data class ApiCloseBehavior(
    val delaySeconds: Int = 0,
    val treatment: String? = null,
    val position: String? = null,
    val progressBarColor: String? = null,
)

@Serializable
internal data class ApiStorePrompt(
    val enabled: Boolean = false,
    val trigger: String? = null,
    val position: String? = null,
    val platform: String? = null,
)

@Serializable
internal data class ApiSkOverlay(
    val enabled: Boolean = false,
    val timing: String? = null,
    val delaySeconds: Int = 0,
    val position: String? = null,
    val dismissible: Boolean = true,
)

@Serializable
internal data class ApiAutoStoreRedirect(val enabled: Boolean = false, val trigger: String? = null)

@Serializable
internal data class ApiAdBehavior(
    val close: ApiCloseBehavior? = null,
    val storeOpen: String? = null,
    val storePrompt: ApiStorePrompt? = null,
    val skoverlay: ApiSkOverlay? = null,
    val autoStoreRedirect: ApiAutoStoreRedirect? = null,
)

@Serializable
internal data class ApiCreative(
    val type: String = "",
    val bundleUrl: String? = null,
    val adUnitType: String? = null,
)

/**
 * adInserted defaults to false, so a reply that says nothing about placement reads as no fill; for
 * an unknown unit the callers get a false value, not an exception.
 */
@Serializable
internal data class AdLoadApiResponse(
    val impressionId: String? = null,
    val adInserted: Boolean = false,
    val adUnitId: String? = null,
    val destination: String? = null,
    val renderedFormat: String? = null,
    val trackingUrl: String? = null,
    val renderedHtml: String? = null,
    val adBehavior: ApiAdBehavior? = null,
    val creative: ApiCreative? = null,
    val experiment: ApiExperiment? = null,
)

/**
 * Unlike the other load replies, the URL, HTML and destination here are non-null strings that
 * default to empty. Callers therefore test for "" rather than null, and an unfilled rewarded load
 * decodes with an empty iframeUrl.
 */
@Serializable
internal data class RewardedInitApiResponse(
    val impressionId: String? = null,
    val iframeUrl: String = "",
    val renderedHtml: String = "",
    val destination: String = "",
    val trackingUrl: String? = null,
    val adBehavior: ApiAdBehavior? = null,
)

@Serializable
internal data class NativeAdApiResponse(
    val impressionId: String? = null,
    val adInserted: Boolean = false,
    val adFormat: String? = null,
    val adResponse: AdResponse,
) {
    @Serializable
    data class AdResponse(val iframeUrl: String? = null, val renderedHtml: String? = null)
}

@Serializable
internal data class MinigameApiResponse(val adResponse: AdResponse? = null) {
    @Serializable
    data class AdResponse(val adId: String? = null, val serveId: String? = null, val iframeUrl: String? = null)
}
