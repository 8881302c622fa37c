package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.ads.SimulaAds
import kotlinx.serialization.json.Json

/** The ad server's address named by the SDK. */
const val DEFAULT_BASE_URL = "https://api.ad-service.example"

/** The server every route is a path off; set by [SimulaAds.initialize]. */
@Volatile
internal var BASE_URL: String = DEFAULT_BASE_URL

/** Ignores unknown keys so the `= null` defaults in the response types decode. */
internal val json = Json { ignoreUnknownKeys = true }

/** JSON content type, plus the user agent and device id once the SDK has its context. */
internal fun jsonHeaders(): Map<String, String> = buildMap {
    put("Content-Type", "application/json")
    // Before initialize there is no app context, so only the content type is sent.
    if (SimulaAds.isInitialized()) {
        put("User-Agent", SimulaUserAgent.build(SimulaAds.appContext))
        // When no device id can be built, the header is left out.
        SimulaDeviceId.build(SimulaAds.appContext)?.let { put("X-Device-Id", it) }
    }
}

/** [jsonHeaders] plus the API key as a bearer token. */
internal fun authHeaders(apiKey: String): Map<String, String> =
    jsonHeaders() + ("Authorization" to "Bearer $apiKey")
