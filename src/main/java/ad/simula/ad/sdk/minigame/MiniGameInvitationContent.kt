/*
 * Renders a mini-game invitation banner from styling and text values fixed at construction, drawn
 * each time the instance is invoked as a composable. The banner is a fixed 120dp rounded box
 * holding a row made of a character image and a text block, with a small close target layered in
 * its top-end corner. Tapping the call to action runs onClose, when given, before onClick, while
 * the close target runs only onClose. Image load failure is recorded in the caller-owned
 * imageErrorState, so it outlives recompositions and every invocation of this instance sees it.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.util.ParsedDimension
import ad.simula.ad.sdk.util.applyWidth
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Invitation banner content shown inside the invitation's animated visibility block.
 */
internal class MiniGameInvitationContent(
    private val widthDimension: ParsedDimension?,
    private val cornerRadius: Int,
    private val bgColor: Color,
    private val borderWidth: Int,
    private val borderColor: Color,
    private val charImageAnchor: String,
    private val onClose: (() -> Unit)?,
    private val titleText: String,
    private val subText: String,
    private val ctaText: String,
    private val titleTextColor: Color,
    private val subTextColor: Color,
    private val ctaTextColor: Color,
    private val ctaColor: Color,
    private val fontFamily: FontFamily?,
    private val fontSize: Int,
    private val onClick: () -> Unit,
    private val charImage: String,
    private val charImageCornerRadius: Int,
    private val imageErrorState: MutableState<Boolean>,
    private val closeButtonColor: Color
) {
    /**
     * Reads imageErrorState.value during composition, so when the image error callback sets it,
     * the banner recomposes and passes the flag down to CharacterImage.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // Modifier order matters here: shadow comes before clip so the shadow is drawn outside the
        // clipped area, and border follows background so the outline paints over the fill; all
        // three use the same corner radius so their edges line up.
        Box(
            modifier = Modifier
                .applyWidth(widthDimension)
                .padding(horizontal = 8.dp)
                .height(120.dp)
                .shadow(24.dp, RoundedCornerShape(cornerRadius.dp))
                .clip(RoundedCornerShape(cornerRadius.dp))
                .background(bgColor)
                .border(borderWidth.dp, borderColor, RoundedCornerShape(cornerRadius.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The text block takes weight 1f in both branches, so it fills whatever width the
            // character image leaves.
            Row(
                modifier = Modifier.height(120.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = if (charImageAnchor == "right") Arrangement.Start else Arrangement.End
            ) {
                // Only the exact string "right" puts the text first and the image at the end; any
                // other anchor value falls through to image-first order.
                if (charImageAnchor == "right") {
                    // onClose runs before onClick so the banner is dismissed as the tap is
                    // handled; if onClose is null, only onClick runs.
                    InvitationTextContent(
                        title = titleText, subText = subText, ctaText = ctaText,
                        titleTextColor = titleTextColor, subTextColor = subTextColor,
                        ctaTextColor = ctaTextColor, ctaColor = ctaColor,
                        fontFamily = fontFamily, fontSize = fontSize,
                        onClick = { onClose?.invoke(); onClick() },
                        modifier = Modifier.weight(1f)
                    )
                    // The error callback only ever sets the shared flag to true and nothing here
                    // resets it, so once set it stays set for this state object.
                    CharacterImage(
                        charImage = charImage, imageError = imageErrorState.value,
                        onImageError = { imageErrorState.value = true },
                        charImageCornerRadius = charImageCornerRadius,
                        modifier = Modifier.padding(end = 16.dp)
                    )
                } else {
                    CharacterImage(
                        charImage = charImage, imageError = imageErrorState.value,
                        onImageError = { imageErrorState.value = true },
                        charImageCornerRadius = charImageCornerRadius,
                        modifier = Modifier.padding(start = 16.dp)
                    )
                    InvitationTextContent(
                        title = titleText, subText = subText, ctaText = ctaText,
                        titleTextColor = titleTextColor, subTextColor = subTextColor,
                        ctaTextColor = ctaTextColor, ctaColor = ctaColor,
                        fontFamily = fontFamily, fontSize = fontSize,
                        onClick = { onClose?.invoke(); onClick() },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // Declared after the Row so it draws above the content, pinned to the top-end corner
            // whichever side the image is on; it gives a 24dp tap target inside 8dp padding, with
            // no ripple since indication is null, and does nothing when onClose is null.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
                    .size(24.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onClose?.invoke() }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // copy replaces the alpha outright, so the glyph is always drawn at alpha 0.4
                // whatever alpha closeButtonColor carries.
                Text(
                    text = "\u2715",
                    color = closeButtonColor.copy(alpha = 0.4f),
                    fontSize = 16.sp
                )
            }
        }
    }
}
