package ad.simula.ad.sdk.model

/**
 * Character Selector theme.
 *
 * All fields are optional.
 */
data class CharacterSelectorTheme(
    val backgroundColor: String? = null,
    val titleFontColor: String? = null,
    val secondaryFontColor: String? = null,
    val accentColor: String? = null,
    val ctaFontColor: String? = null,
    val cardBackgroundColor: String? = null,
    val cardBorderColor: String? = null,
    val cardCornerRadius: Int? = null,
    val fontFamily: String? = null,
)
