/*
 * Lays out the invitation's text as one column: a bold title, a sub-text and a rounded CTA chip.
 * All three share one font family, and their sizes derive from one base size. Only the chip reacts
 * to taps.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The invitation's title, sub-text and CTA button, in the theme's colours, font and size. */
@Composable
internal fun InvitationTextContent(
    title: String,
    subText: String,
    ctaText: String,
    titleTextColor: Color,
    subTextColor: Color,
    ctaTextColor: Color,
    ctaColor: Color,
    fontFamily: FontFamily?,
    fontSize: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The horizontal padding separates the text from whatever sits beside this column.
    Column(modifier = modifier.padding(horizontal = 12.dp)) {
        // The title is cut to a single line, so long titles truncate rather than push the sub-text
        // down.
        Text(title, color = titleTextColor, fontFamily = fontFamily, fontSize = fontSize.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        // The sub-text is two sp smaller than the base. A fontSize of 14 renders it at 12 sp, and
        // it may wrap to two lines.
        Text(subText, color = subTextColor, fontFamily = fontFamily, fontSize = (fontSize - 2).sp, maxLines = 2)
        // The top padding sits outside the chip. Background then clickable then inner padding
        // makes the whole coloured chip tappable, but not the 6 dp gap above it.
        Text(
            ctaText,
            color = ctaTextColor,
            fontFamily = fontFamily,
            fontSize = fontSize.sp,
            modifier = Modifier.padding(top = 6.dp)
                .background(ctaColor, RoundedCornerShape(8.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}
