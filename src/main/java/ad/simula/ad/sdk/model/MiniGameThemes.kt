/*
 * Public theme inputs for the mini-game menu, invitation, interstitial and button, with every
 * field nullable so callers set only what they want. The internal Resolved types are what the
 * composables read. In these, colours are Compose Color values, sizes are plain Int values, and
 * only font families may remain null. The character selector has a resolved type here but no
 * public input type.
 */
package ad.simula.ad.sdk.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/** Mini-game menu theme; all fields are optional and resolved with defaults. */
data class MiniGameTheme(
    val titleFont: String? = null,
    val secondaryFont: String? = null,
    val titleFontColor: String? = null,
    val secondaryFontColor: String? = null,
    val borderColor: String? = null,
    val backgroundColor: String? = null,
)

/** Invitation banner theme; all fields are optional and resolved with defaults. */
data class MiniGameInvitationTheme(
    val textColor: String? = null,
    val cornerRadius: Int? = null,
    val backgroundColor: String? = null,
    val titleTextColor: String? = null,
    val subTextColor: String? = null,
    val ctaTextColor: String? = null,
    val ctaColor: String? = null,
    val charImageCornerRadius: Int? = null,
    val charImageAnchor: String? = null,
    val borderWidth: Int? = null,
    val borderColor: String? = null,
    val fontFamily: String? = null,
    val fontSize: Int? = null,
)

/** Mini-game interstitial theme; all fields are optional and resolved with defaults. */
data class MiniGameInterstitialTheme(
    val ctaCornerRadius: Int? = null,
    val characterSize: Int? = null,
    val titleTextColor: String? = null,
    val titleFontSize: Int? = null,
    val ctaTextColor: String? = null,
    val ctaFontSize: Int? = null,
    val fontFamily: String? = null,
    val ctaColor: String? = null,
)

/** Mini-game button theme; all fields are optional and resolved with defaults. */
data class MiniGameButtonTheme(
    val cornerRadius: Int? = null,
    val backgroundColor: String? = null,
    val textColor: String? = null,
    val fontSize: Int? = null,
    val fontFamily: String? = null,
    val borderWidth: Int? = null,
    val borderColor: String? = null,
    val pulsateColor: String? = null,
    val badgeColor: String? = null,
)

/**
 * Either font may stay null; a Text given a null family keeps its style's default font.
 */
internal data class ResolvedMenuTheme(
    val titleFont: FontFamily?,
    val secondaryFont: FontFamily?,
    val titleFontColor: Color,
    val secondaryFontColor: Color,
    val borderColor: Color,
    val backgroundColor: Color,
)

/**
 * Adds declineTextColor, which has no matching input field, and has no field for the input's
 * textColor. charImageAnchor stays a raw string for the layout to interpret. The radii and border
 * width are plain Int values that the composables turn into dp.
 */
internal data class ResolvedInvitationTheme(
    val cornerRadius: Int,
    val backgroundColor: Color,
    val titleTextColor: Color,
    val subTextColor: Color,
    val ctaTextColor: Color,
    val declineTextColor: Color,
    val ctaColor: Color,
    val charImageCornerRadius: Int,
    val charImageAnchor: String,
    val borderWidth: Int,
    val borderColor: Color,
    val fontFamily: FontFamily?,
    val fontSize: Int,
)

/**
 * characterSize and the font sizes are plain numbers; the composables that read them choose the
 * unit.
 */
internal data class ResolvedInterstitialTheme(
    val ctaCornerRadius: Int,
    val characterSize: Int,
    val titleTextColor: Color,
    val titleFontSize: Int,
    val ctaTextColor: Color,
    val ctaFontSize: Int,
    val fontFamily: FontFamily?,
    val ctaColor: Color,
)

/**
 * The pulsate and badge colours are always set here, even when the input leaves them null.
 */
internal data class ResolvedButtonTheme(
    val cornerRadius: Int,
    val backgroundColor: Color,
    val textColor: Color,
    val fontSize: Int,
    val fontFamily: FontFamily?,
    val borderWidth: Int,
    val borderColor: Color,
    val pulsateColor: Color,
    val badgeColor: Color,
)

/**
 * Card colours and the corner radius are always present; only fontFamily may be null.
 */
internal data class ResolvedCharacterSelectorTheme(
    val backgroundColor: Color,
    val titleFontColor: Color,
    val secondaryFontColor: Color,
    val accentColor: Color,
    val ctaFontColor: Color,
    val cardBackgroundColor: Color,
    val cardBorderColor: Color,
    val cardCornerRadius: Int,
    val fontFamily: FontFamily?,
)
