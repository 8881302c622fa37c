package ad.simula.ad.sdk.network

/**
 * [RewardVerifier] backed by [SimulaApiClient.verifyReward]; returns the
 * token carried in the verification response.
 */
internal object ApiRewardVerifier : RewardVerifier {
    /**
     * With no try/catch here, any exception from verifyReward reaches the caller. A response
     * without a token returns null.
     */
    override suspend fun verify(
        serveId: String,
        sessionId: String,
        elapsedPlayTime: Double,
        adUnitId: String,
    ): String? {
        val response = SimulaApiClient.verifyReward(
            serveId = serveId,
            sessionId = sessionId,
            elapsedPlayTime = elapsedPlayTime,
            adUnitId = adUnitId,
        )
        return response.token
    }
}
