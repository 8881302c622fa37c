package ad.simula.ad.sdk.network

import kotlin.math.min
import kotlin.math.pow

/**
 * Backoff strategy: 5s * 2^(retryCount-1), capped at 60s.
 * Attempts: 5s, 10s, 20s, 40s, 60s, 60s, ...
 */
internal fun rewardVerificationBackoffMs(retryCount: Int): Long {
    // A count of zero or below means no attempt has failed yet, so the first try waits nothing.
    if (retryCount <= 0) return 0L
    val exponentialMs = (2.0.pow(retryCount - 1) * 5000.0).toLong()
    return min(exponentialMs, 60_000L)
}

/**
 * Permanent failures mean the server explicitly rejected the request as invalid
 * (400 bad request, 404 not found, etc.). Retrying these would be wasteful.
 * Transient errors (429 rate limited, 408 timeout, network errors, 5xx)
 * should still be retried.
 */
internal fun isPermanentVerificationError(e: Throwable): Boolean {
    // A message without a three-digit status, including a null message, counts as transient and
    // stays retryable.
    val statusCode = Regex("status: (\\d{3})").find(e.message ?: return false)
        ?.groupValues?.get(1)?.toIntOrNull() ?: return false
    return statusCode in 400..499 && statusCode != 408 && statusCode != 429
}
