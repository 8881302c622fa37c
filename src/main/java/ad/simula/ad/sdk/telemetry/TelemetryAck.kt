package ad.simula.ad.sdk.telemetry

// Outcome of a telemetry send attempt.
internal enum class TelemetryAck { ACCEPTED, DROP, RETRY }
