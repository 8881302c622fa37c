/*
 * Shows the mini-game invitation banner and animates it in and out as visible changes. The theme's
 * optional fields are resolved once into concrete values. The picture's failure flag is held here
 * and handed down, so the child can swap in a placeholder. Layout is left to
 * MiniGameInvitationContent.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.model.MiniGameInvitationTheme
import ad.simula.ad.sdk.model.resolve
import ad.simula.ad.sdk.util.ParsedDimension
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * The mini-game invitation banner: the character's picture beside a title, a sub-text and a CTA, in the
 * resolved [theme]. The CTA calls [onClose] then [onClick]; the close mark calls [onClose].
 */
@Composable
fun SimulaMiniGameInvitation(
    visible: Boolean,
    title: String,
    subText: String,
    ctaText: String,
    charImage: String,
    onClick: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    theme: MiniGameInvitationTheme = MiniGameInvitationTheme(),
    width: ParsedDimension? = null,
) {
    // Since the theme is a data class, an equal theme built anew still hits the cached resolution.
    val resolved = remember(theme) { theme.resolve() }
    // Reset whenever the image URL changes, so a new picture is tried even after the previous one
    // failed.
    val imageError = remember(charImage) { mutableStateOf(false) }
    // The modifier goes on the animated container, so the caller's size and placement also apply
    // while it animates.
    AnimatedVisibility(visible = visible, modifier = modifier) {
        // MiniGameInvitationContent returns a function that is applied to this AnimatedVisibility
        // scope. The close mark takes the resolved declineTextColor, since the resolved theme has
        // no separate close colour.
        MiniGameInvitationContent(
            widthDimension = width,
            cornerRadius = resolved.cornerRadius,
            bgColor = resolved.backgroundColor,
            borderWidth = resolved.borderWidth,
            borderColor = resolved.borderColor,
            charImageAnchor = resolved.charImageAnchor,
            onClose = onClose,
            titleText = title,
            subText = subText,
            ctaText = ctaText,
            titleTextColor = resolved.titleTextColor,
            subTextColor = resolved.subTextColor,
            ctaTextColor = resolved.ctaTextColor,
            ctaColor = resolved.ctaColor,
            fontFamily = resolved.fontFamily,
            fontSize = resolved.fontSize,
            onClick = onClick,
            charImage = charImage,
            charImageCornerRadius = resolved.charImageCornerRadius,
            imageErrorState = imageError,
            closeButtonColor = resolved.declineTextColor,
        )(this)
    }
}
