package ad.simula.ad.sdk.telemetry

// Delivers one telemetry envelope and says what to do with the events it carried.
internal interface TelemetrySender {
    /**
     * The ack decides the batch's fate: ACCEPTED or DROP removes the events from the queue, and
     * RETRY keeps them for the next flush.
     */
    suspend fun send(body: String): TelemetryAck
}
