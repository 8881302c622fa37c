package ad.simula.ad.sdk.ads

/** Why an ad failed to load. */
sealed class SimulaAdError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /** No session could be had for this install. */
    data object NoSession : SimulaAdError("No session")

    /** The server had no ad to show. */
    data object NoFill : SimulaAdError("No fill")

    /** [SimulaAds.initialize] has not been called. */
    data object NotInitialized : SimulaAdError("SDK not initialized")

    /** The request failed; [cause] says how. */
    class Network(e: Throwable) : SimulaAdError("Network error: ${e.message}", e)
}
