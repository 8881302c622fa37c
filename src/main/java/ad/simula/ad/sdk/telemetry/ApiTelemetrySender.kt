package ad.simula.ad.sdk.telemetry

import ad.simula.ad.sdk.network.SimulaApiClient

// Posts telemetry through SimulaApiClient. Maps status to TelemetryAck so
// client errors (other than 408 / 429) drop instead of being retried.
internal class ApiTelemetrySender(private val apiKey: String) : TelemetrySender {
    /**
     * 408 and 429 are transient client errors, so they retry; other 4xx drop. 5xx, 1xx, 3xx and
     * any other status fall to RETRY.
     */
    override suspend fun send(body: String): TelemetryAck =
        when (val status = SimulaApiClient.postTelemetry(apiKey, body)) {
            in 200..299 -> TelemetryAck.ACCEPTED
            in 400..499 -> if (status == 408 || status == 429) TelemetryAck.RETRY else TelemetryAck.DROP
            else -> TelemetryAck.RETRY
        }
}
