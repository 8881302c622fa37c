package ad.simula.ad.sdk.model

/**
 * All fields are optional, so SimulaAdContext() with no arguments is valid and carries only nsfw =
 * false. Content and user fields are independent; none is required to set another.
 */
data class SimulaAdContext(
    /** Optional explicit fields for concise content context */
    val searchTerm: String? = null,
    val tags: List<String>? = null,
    val category: String? = null,
    val title: String? = null,
    val description: String? = null,
    /** User profile information to establish persistent context for ad targeting */
    val userProfile: String? = null,
    /** User email to establish persistent context for ad targeting */
    val userEmail: String? = null,
    /** Custom context fields to augment explicit fields */
    val customContext: Map<String, Any>? = null,
    /** Whether the content is marked as not safe for work */
    val nsfw: Boolean = false,
)
