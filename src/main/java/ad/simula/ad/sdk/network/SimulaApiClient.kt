/*
 * Sends SDK events and reward checks to a few backend routes, building headers and a JSON body for
 * each and sending them through SimulaHttp.request. recordInterest, reportAd, trackClick,
 * trackImpression and trackMenuGameClick are fire-and-forget: they catch every exception, so
 * callers never see a failure. postTelemetry instead reports the outcome as an HTTP status, with
 * -1 when the request throws. verifyReward is the only call that lets errors escape and decodes a
 * response body.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.AdBehavior
import ad.simula.ad.sdk.model.Creative
import ad.simula.ad.sdk.model.Experiment
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Thin wrappers around the small set of Simula backend routes the SDK hits.
 * Each function builds the right headers + body and routes through
 * [SimulaHttp].
 *
 * Routes are paths off [BASE_URL].
 */
object SimulaApiClient {

    /** An interstitial as the server fills it. */
    internal data class AdLoadResult(
        val impressionId: String,
        val adInserted: Boolean,
        val adUnitId: String?,
        val destination: String?,
        val renderedFormat: String?,
        val trackingUrl: String?,
        val renderedHtml: String?,
        val adBehavior: AdBehavior?,
        val creative: Creative?,
        val experiment: Experiment?,
    )

    /** A rewarded ad; a blank [iframeUrl] means no fill. */
    internal data class RewardedInitResult(
        val impressionId: String?,
        val iframeUrl: String,
        val renderedHtml: String,
        val destination: String,
        val trackingUrl: String?,
        val adBehavior: AdBehavior?,
    )

    internal data class NativeAdResult(
        val impressionId: String,
        val adInserted: Boolean,
        val adFormat: String?,
        val iframeUrl: String?,
        val renderedHtml: String?,
    )

    /** Empty strings mean no mini-game. */
    internal data class MinigameResult(val minigameId: String, val urlHost: String, val htmlString: String)

    internal data class FallbackAd(val iframeUrl: String)

    /**
     * Returns the status as given, so 4xx and 5xx codes reach the caller unchanged, while -1 marks
     * a request that threw before any status was seen.
     */
    suspend fun postTelemetry(apiKey: String, envelopeJson: String): Int {
        return try {
            val r = SimulaHttp.request(
                url = "$BASE_URL/telemetry/events",
                method = "POST",
                headers = authHeaders(apiKey),
                body = envelopeJson,
                recordErrors = false,
            )
            r.code
        } catch (e: Exception) {
            -1
        }
    }

    suspend fun recordInterest(impressionId: String, interest: Int, apiKey: String) {
        // A blank id skips the request entirely, since it would otherwise build a path such as
        // /impressions//interest?interest=3.
        if (impressionId.isBlank()) return
        try {
            SimulaHttp.request(
                url = "$BASE_URL/impressions/$impressionId/interest?interest=$interest",
                method = "PATCH",
                headers = authHeaders(apiKey),
            )
        } catch (e: Exception) {
            // Best-effort; failures are ignored.
        }
    }

    suspend fun reportAd(adId: String, apiKey: String, flag: String, note: String?) {
        if (adId.isBlank()) return
        try {
            // The body always carries "flag" and adds "note" only when it has visible text, so a
            // note of " " or null sends just {"flag": ...}.
            val body = buildJsonObject {
                put("flag", flag)
                if (!note.isNullOrBlank()) put("note", note)
            }
            SimulaHttp.request(
                url = "$BASE_URL/impressions/$adId/report",
                method = "POST",
                headers = authHeaders(apiKey),
                body = json.encodeToString(JsonObject.serializer(), body),
            )
        } catch (e: Exception) {
            // Best-effort; failures are ignored.
        }
    }

    /**
     * Same pattern as trackImpression but hits the click route, and an empty catch block silently
     * drops any network or HTTP failure.
     */
    suspend fun trackClick(impressionId: String, apiKey: String) {
        if (impressionId.isBlank()) return
        try {
            SimulaHttp.request(
                url = "$BASE_URL/impressions/$impressionId/click",
                method = "POST",
                headers = authHeaders(apiKey),
            )
        } catch (e: Exception) {
        }
    }

    suspend fun trackImpression(impressionId: String, apiKey: String) {
        if (impressionId.isBlank()) return
        try {
            SimulaHttp.request(
                url = "$BASE_URL/impressions/$impressionId/seen",
                method = "POST",
                headers = authHeaders(apiKey),
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Unlike the impression calls there is no blank check, so empty menuId or gameName values are
     * still posted.
     */
    suspend fun trackMenuGameClick(menuId: String, gameName: String, apiKey: String) {
        try {
            val body = MenuGameClickBody(menuId = menuId, gameName = gameName)
            val bodyJson = json.encodeToString(MenuGameClickBody.serializer(), body)
            SimulaHttp.request(
                url = "$BASE_URL/minigames/menu/track/click",
                method = "POST",
                headers = authHeaders(apiKey),
                body = bodyJson,
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Uses jsonHeaders rather than authHeaders, so no API key is sent, and unlike the tracking
     * calls it throws instead of swallowing failures.
     */
    internal suspend fun verifyReward(
        serveId: String,
        sessionId: String,
        elapsedPlayTime: Double,
        adUnitId: String,
    ): VerifyRewardApiResponse {
        val r = SimulaHttp.request(
            url = "$BASE_URL/minigames/verify-reward",
            method = "POST",
            headers = jsonHeaders(),
            body = json.encodeToString(
                VerifyRewardRequestBody.serializer(),
                VerifyRewardRequestBody(
                    serveId = serveId,
                    rewardSessionId = sessionId,
                    elapsedPlayTime = elapsedPlayTime,
                    rewardedAdUnitID = adUnitId,
                ),
            ),
        )
        // 409 is treated as a valid reward.
        if (r.code == 409) return VerifyRewardApiResponse(true, null)
        // Any other non-success status throws, for example a 500 becomes "HTTP error! status:
        // 500".
        if (!r.isSuccessful) throw Exception("HTTP error! status: ${r.code}")
        // A success status with an empty or whitespace body throws here rather than being decoded.
        if (r.body.isBlank()) throw Exception("Empty response body")
        // A body that does not match VerifyRewardApiResponse makes decodeFromString throw a
        // serialization exception, which also reaches the caller.
        return json.decodeFromString(VerifyRewardApiResponse.serializer(), r.body)
    }
}
