package ad.simula.ad.sdk.telemetry

// The small device / host context for telemetry.
internal data class TelemetryContext(
    val sdkVersion: String,
    val osVersion: String,
    val deviceModel: String,
    val hostAppId: String,
    val devMode: Boolean,
    val platform: String = "android",
)
