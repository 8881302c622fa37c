package ad.simula.ad.sdk.model

/** One chat message handed to a mini-game. */
data class Message(
    val role: String,
    val content: String,
)
