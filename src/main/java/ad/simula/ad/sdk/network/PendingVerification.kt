package ad.simula.ad.sdk.network

import kotlinx.serialization.Serializable

/**
 * A reward verification that could not be completed immediately and is kept
 * for retry.
 */
@Serializable
data class PendingVerification(
    val serveId: String,
    val sessionId: String,
    val elapsedPlayTime: Double,
    var retryCount: Int,
    var lastAttemptTimestamp: Long,
    val adUnitId: String = ""
)
