package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.SimulaAdContext

/**
 * Load a native ad, POSTing to
 * `/load/native`.
 *
 * @param position ad position
 * @param sessionId the session identifier
 * @param adUnitId the native ad unit to load
 * @param context optional ad context
 * @param width requested ad width
 * @param theme requested theme
 * @param charId optional character id
 * @param charName optional character name
 * @param charDesc optional character description
 */
@Throws(Exception::class)
internal suspend fun SimulaApiClient.loadNative(
    position: Int,
    sessionId: String,
    adUnitId: String,
    context: SimulaAdContext?,
    width: String,
    theme: String,
    charId: String?,
    charName: String?,
    charDesc: String?,
): SimulaApiClient.NativeAdResult {
    val body = NativeAdRequestBody(
        position = position,
        sessionId = sessionId,
        adUnitId = adUnitId,
        context = context?.toBody(),
        width = width,
        theme = theme,
        charId = charId,
        charName = charName,
        charDesc = charDesc,
    )
    val headers = jsonHeaders()
    val jsonBody = json.encodeToString(NativeAdRequestBody.serializer(), body)

    val response = SimulaHttp.request(
        url = "$BASE_URL/load/native",
        method = "POST",
        headers = headers,
        body = jsonBody,
    )

    // 401 is checked before the general success test so a bad session surfaces as
    // IllegalArgumentException, letting callers tell it apart from other HTTP failures.
    if (response.code == 401) {
        throw IllegalArgumentException("Invalid or unknown session for native ad (HTTP 401).")
    }

    // Every other non-2xx status becomes a plain Exception carrying the code.
    if (!response.isSuccessful) {
        throw Exception("HTTP error! status: ${response.code}")
    }

    val responseText = response.body
    // Blank bodies are rejected before JSON decoding.
    if (responseText.isBlank()) {
        throw Exception("Empty response body")
    }

    val parsed = json.decodeFromString(NativeAdApiResponse.serializer(), responseText)

    // A null impressionId becomes an empty string; adResponse is read without a null check, so it
    // must be present in the decoded response.
    return SimulaApiClient.NativeAdResult(
        impressionId = parsed.impressionId ?: "",
        adInserted = parsed.adInserted,
        adFormat = parsed.adFormat,
        iframeUrl = parsed.adResponse.iframeUrl,
        renderedHtml = parsed.adResponse.renderedHtml,
    )
}
