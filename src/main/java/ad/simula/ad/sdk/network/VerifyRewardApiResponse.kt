/*
 * Serializable holder for a verified flag and optional token; fields missing from the decoded
 * input default to false and null.
 */
package ad.simula.ad.sdk.network

import kotlinx.serialization.Serializable

@Serializable
internal data class VerifyRewardApiResponse(
    val verified: Boolean = false,
    val token: String? = null
)
