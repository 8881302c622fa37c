package ad.simula.ad.sdk.network

/**
 * Load an interstitial ad, POSTing to `/load/interstitial`.
 *
 * @param adUnitId the interstitial ad unit to load
 * @param sessionId the session identifier
 * @param charId optional character id
 * @param charName optional character name
 * @param charImage optional avatar image URL
 * @param charDesc optional character description
 */
@Throws(Exception::class)
internal suspend fun SimulaApiClient.loadAd(
    adUnitId: String,
    sessionId: String,
    charId: String?,
    charName: String?,
    charImage: String?,
    charDesc: String?,
): SimulaApiClient.AdLoadResult {
    // Device capabilities are read at request time, so each load reports the current state rather
    // than a cached one.
    val body = AdLoadRequestBody(
        adUnitId = adUnitId,
        sessionId = sessionId,
        charId = charId,
        charName = charName,
        charImage = charImage,
        charDesc = charDesc,
        deviceCapabilities = currentDeviceCapabilities(),
    )
    val headers = jsonHeaders()
    val jsonBody = json.encodeToString(AdLoadRequestBody.serializer(), body)

    val response = SimulaHttp.request(
        url = "$BASE_URL/load/interstitial",
        method = "POST",
        headers = headers,
        body = jsonBody,
    )

    // Non-2xx responses throw with only the status code; the response body is discarded.
    if (!response.isSuccessful) {
        throw Exception("HTTP error! status: ${response.code}")
    }

    val responseText = response.body
    // Reject blank bodies before decoding so the failure names the cause.
    if (responseText.isBlank()) {
        throw Exception("Empty response body")
    }

    val parsed = json.decodeFromString(AdLoadApiResponse.serializer(), responseText)

    // Only impressionId falls back to an empty string; the other fields pass through as decoded,
    // with nested objects mapped to domain types.
    return SimulaApiClient.AdLoadResult(
        impressionId = parsed.impressionId ?: "",
        adInserted = parsed.adInserted,
        adUnitId = parsed.adUnitId,
        destination = parsed.destination,
        renderedFormat = parsed.renderedFormat,
        trackingUrl = parsed.trackingUrl,
        renderedHtml = parsed.renderedHtml,
        adBehavior = parsed.adBehavior.toDomain(),
        creative = parsed.creative.toDomain(),
        experiment = parsed.experiment.toDomain(),
    )
}
