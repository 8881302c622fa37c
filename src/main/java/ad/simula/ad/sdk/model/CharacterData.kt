package ad.simula.ad.sdk.model

/**
 * Character shown in the Character Selector.
 */
data class CharacterData(
    val id: String,
    val name: String,
    val imageUrl: String,
    val description: String,
)
