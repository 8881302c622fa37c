package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.Message

/**
 * Initialize a minigame, POSTing to
 * `/minigames/init`.
 *
 * @param gameType minigame type
 * @param sessionId the session identifier
 * @param currencyMode whether currency mode is requested
 * @param charId optional character id
 * @param charName optional character name
 * @param charImage optional avatar image URL
 * @param charDesc optional character description
 * @param messages optional ordered chat messages
 * @param delegateChar whether character handling is delegated to the server
 * @param menuId optional menu identifier
 * @param screenWidth screen width sent with the request
 * @param screenHeight screen height sent with the request
 */
@Throws(Exception::class)
internal suspend fun SimulaApiClient.getMinigame(
    gameType: String,
    sessionId: String,
    currencyMode: Boolean,
    screenWidth: Int,
    screenHeight: Int,
    charId: String?,
    charName: String?,
    charImage: String?,
    charDesc: String?,
    messages: List<Message>?,
    delegateChar: Boolean,
    menuId: String?,
): SimulaApiClient.MinigameResult {
    // Messages are copied into MessageBody keeping only role and content, so a null list stays
    // null rather than becoming empty.
    val body = InitMinigameRequestBody(
        gameType = gameType,
        sessionId = sessionId,
        currencyMode = currencyMode,
        screenWidth = screenWidth,
        screenHeight = screenHeight,
        charId = charId,
        charName = charName,
        charImage = charImage,
        charDesc = charDesc,
        messages = messages?.map { MessageBody(role = it.role, content = it.content) },
        delegateChar = delegateChar,
        menuId = menuId,
    )
    val headers = jsonHeaders()
    val jsonBody = json.encodeToString(InitMinigameRequestBody.serializer(), body)

    val response = SimulaHttp.request(
        url = "$BASE_URL/minigames/init",
        method = "POST",
        headers = headers,
        body = jsonBody,
    )

    // Any non-2xx status aborts before the body is read, so an error payload is never parsed as a
    // minigame.
    if (!response.isSuccessful) {
        throw Exception("HTTP error! status: ${response.code}")
    }

    val responseText = response.body
    // A blank body would fail inside the JSON decoder; checking first gives a clearer error.
    if (responseText.isBlank()) {
        throw Exception("Empty response body")
    }

    val parsed = json.decodeFromString(MinigameApiResponse.serializer(), responseText)

    // A missing adResponse yields an empty id, host and HTML instead of throwing, so callers must
    // treat empty strings as "no minigame". Note urlHost comes from serveId and htmlString from
    // iframeUrl.
    return SimulaApiClient.MinigameResult(
        minigameId = parsed.adResponse?.adId ?: "",
        urlHost = parsed.adResponse?.serveId ?: "",
        htmlString = parsed.adResponse?.iframeUrl ?: "",
    )
}
