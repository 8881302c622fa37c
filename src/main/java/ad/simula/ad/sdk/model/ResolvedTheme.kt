package ad.simula.ad.sdk.model

import ad.simula.ad.sdk.util.ColorUtil
import ad.simula.ad.sdk.util.FontUtil

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * Resolves a [MiniGameTheme] (all-nullable) into a [ResolvedMenuTheme]
 * (all-non-null with defaults applied).
 */
internal fun MiniGameTheme.resolve(): ResolvedMenuTheme = ResolvedMenuTheme(
    titleFont = FontUtil.parseFont(titleFont ?: "Inter, system-ui, sans-serif"),
    secondaryFont = FontUtil.parseFont(secondaryFont ?: "Inter, system-ui, sans-serif"),
    titleFontColor = ColorUtil.parseColor(titleFontColor ?: "#ffffff"),
    secondaryFontColor = ColorUtil.parseColor(secondaryFontColor ?: "rgba(255, 255, 255, 0.75)"),
    borderColor = ColorUtil.parseColor(borderColor ?: "rgba(255, 255, 255, 0.06)"),
    backgroundColor = backgroundColor?.let { ColorUtil.parseColor(it) } ?: Color(0xFF0B0B0F),
)

/**
 * Resolves a [MiniGameInvitationTheme] (all-nullable) into a
 * [ResolvedInvitationTheme] (all-non-null with defaults applied).
 */
internal fun MiniGameInvitationTheme.resolve(): ResolvedInvitationTheme {
    // Text colors without their own value fall back to the general text color.
    val defaultTextColor = textColor ?: "#FFFFFF"
    // Corner radius, border width and font size fall back to plain integers, while every color
    // string is parsed into a Color here, so callers never handle raw color strings.
    return ResolvedInvitationTheme(
        cornerRadius = cornerRadius ?: 16,
        backgroundColor = ColorUtil.parseColor(backgroundColor ?: "rgba(0, 0, 0, 0.65)"),
        titleTextColor = ColorUtil.parseColor(titleTextColor ?: defaultTextColor),
        subTextColor = ColorUtil.parseColor(subTextColor ?: defaultTextColor),
        ctaTextColor = ColorUtil.parseColor(ctaTextColor ?: defaultTextColor),
        declineTextColor = ColorUtil.parseColor(defaultTextColor),
        ctaColor = ColorUtil.parseColor(ctaColor ?: "#3B82F6"),
        charImageCornerRadius = charImageCornerRadius ?: 12,
        charImageAnchor = charImageAnchor ?: "left",
        borderWidth = borderWidth ?: 1,
        borderColor = ColorUtil.parseColor(borderColor ?: "rgba(255, 255, 255, 0.1)"),
        fontFamily = FontUtil.parseFont(fontFamily),
        fontSize = fontSize ?: 16,
    )
}

/**
 * Resolves a [MiniGameInterstitialTheme] (all-nullable) into a
 * [ResolvedInterstitialTheme] (all-non-null with defaults applied).
 */
internal fun MiniGameInterstitialTheme.resolve(): ResolvedInterstitialTheme = ResolvedInterstitialTheme(
    ctaCornerRadius = ctaCornerRadius ?: 16,
    characterSize = characterSize ?: 120,
    titleTextColor = ColorUtil.parseColor(titleTextColor ?: "#FFFFFF"),
    titleFontSize = titleFontSize ?: 24,
    ctaTextColor = ColorUtil.parseColor(ctaTextColor ?: "#FFFFFF"),
    ctaFontSize = ctaFontSize ?: 16,
    fontFamily = FontUtil.parseFont(fontFamily),
    ctaColor = ColorUtil.parseColor(ctaColor ?: "#3B82F6"),
)

/**
 * Resolves a [MiniGameButtonTheme] (all-nullable) into a
 * [ResolvedButtonTheme] (all-non-null with defaults applied).
 */
internal fun MiniGameButtonTheme.resolve(): ResolvedButtonTheme {
    // Resolved once and reused below, so a blank or null pulsateColor yields exactly the same
    // Color as the button background rather than a second parse of the default.
    val resolvedBackgroundColor = ColorUtil.parseColor(backgroundColor ?: "#3B82F6")
    // Border width defaults to 0 with a transparent border, so a theme without border settings
    // draws no visible outline.
    return ResolvedButtonTheme(
        cornerRadius = cornerRadius ?: 8,
        backgroundColor = resolvedBackgroundColor,
        textColor = ColorUtil.parseColor(textColor ?: "#FFFFFF"),
        fontSize = fontSize ?: 14,
        fontFamily = FontUtil.parseFont(fontFamily),
        borderWidth = borderWidth ?: 0,
        borderColor = ColorUtil.parseColor(borderColor ?: "transparent"),
        // Pulsation color falls back to the (resolved) background color so that
        // pulsating rings tint to the parent button when `pulsateColor` is not
        // explicitly set.
        pulsateColor = if (pulsateColor.isNullOrBlank()) resolvedBackgroundColor
            else ColorUtil.parseColor(pulsateColor),
        badgeColor = ColorUtil.parseColor(badgeColor ?: "#EF4444"),
    )
}

/**
 * Resolves a [CharacterSelectorTheme] (all-nullable) into a
 * [ResolvedCharacterSelectorTheme] (all-non-null with defaults applied).
 */
internal fun CharacterSelectorTheme.resolve(): ResolvedCharacterSelectorTheme {
    // Unlike the invitation theme, each color here has its own default instead of sharing one text
    // color fallback; secondary and CTA text both default to white independently.
    return ResolvedCharacterSelectorTheme(
        backgroundColor = ColorUtil.parseColor(backgroundColor ?: "#000000"),
        titleFontColor = ColorUtil.parseColor(titleFontColor ?: "#ffffff"),
        secondaryFontColor = ColorUtil.parseColor(secondaryFontColor ?: "#ffffff"),
        accentColor = ColorUtil.parseColor(accentColor ?: "#3d9a66"),
        ctaFontColor = ColorUtil.parseColor(ctaFontColor ?: "#ffffff"),
        cardBackgroundColor = ColorUtil.parseColor(cardBackgroundColor ?: "#14161a"),
        cardBorderColor = ColorUtil.parseColor(cardBorderColor ?: "#343a42"),
        cardCornerRadius = cardCornerRadius ?: 18,
        fontFamily = FontUtil.parseFont(fontFamily ?: "-apple-system, SF Pro Text, system-ui, Roboto, Arial, sans-serif"),
    )
}
