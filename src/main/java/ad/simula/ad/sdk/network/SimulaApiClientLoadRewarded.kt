/*
 * Builds a rewarded-ad request from the caller's ids, encodes it as JSON, POSTs it, and maps the
 * decoded reply into a RewardedInitResult, throwing before decoding when the status or body is
 * unusable.
 */
package ad.simula.ad.sdk.network

/**
 * Load a rewarded ad, POSTing to
 * `/load/rewarded`.
 */
@Throws(Exception::class)
internal suspend fun SimulaApiClient.loadRewarded(
    adUnitId: String,
    sessionId: String,
    charId: String?,
    charName: String?,
    charImage: String?,
    charDesc: String?,
): SimulaApiClient.RewardedInitResult {
    val body = RewardedInitRequestBody(
        adUnitId = adUnitId,
        sessionId = sessionId,
        charId = charId,
        charName = charName,
        charImage = charImage,
        charDesc = charDesc,
    )
    val headers = jsonHeaders()
    val jsonBody = json.encodeToString(RewardedInitRequestBody.serializer(), body)

    val response = SimulaHttp.request(
        url = "$BASE_URL/load/rewarded",
        method = "POST",
        headers = headers,
        body = jsonBody,
    )

    // Every failed status, 401 included, gives the same generic Exception here, unlike the
    // dedicated 401 check in loadNative.
    if (!response.isSuccessful) {
        throw Exception("HTTP error! status: ${response.code}")
    }

    val responseText = response.body
    // Whitespace-only bodies throw too, so the decoder never sees empty text.
    if (responseText.isBlank()) {
        throw Exception("Empty response body")
    }

    val parsed = json.decodeFromString(RewardedInitApiResponse.serializer(), responseText)

    // Unlike loadAd and loadNative, impressionId is passed through without an empty-string
    // fallback.
    return SimulaApiClient.RewardedInitResult(
        impressionId = parsed.impressionId,
        iframeUrl = parsed.iframeUrl,
        renderedHtml = parsed.renderedHtml,
        destination = parsed.destination,
        trackingUrl = parsed.trackingUrl,
        adBehavior = parsed.adBehavior.toDomain(),
    )
}
