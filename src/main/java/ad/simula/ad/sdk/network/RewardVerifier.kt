package ad.simula.ad.sdk.network

/**
 * Verifies the reward for a served ad.
 */
internal interface RewardVerifier {
    /**
     * The result may be null; nothing shown says what that means.
     */
    suspend fun verify(
        serveId: String,
        sessionId: String,
        elapsedPlayTime: Double,
        adUnitId: String
    ): String?
}
