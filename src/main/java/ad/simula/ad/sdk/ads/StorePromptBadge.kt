/*
 * Draws a green "Get the app" badge in the prompt's corner of a full-size box. When the close
 * control is in the same corner, the badge is pushed sideways so the two do not overlap. A tap
 * goes straight to the caller's callback.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.StorePrompt
import ad.simula.ad.sdk.model.ClosePosition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A small labelled badge at the prompt's corner, moved aside by [closeOffset] when the close control
 * sits in the same corner.
 */
@Composable
internal fun StorePromptBadge(
    prompt: StorePrompt,
    position: ClosePosition,
    onClick: () -> Unit,
    edgePadding: Dp,
    closeOffset: Dp,
) {
    // The shift applies only when the badge and the close control share a corner. For example,
    // both at TOP_RIGHT with closeOffset 40.dp and edgePadding 16.dp give an end padding of 56.dp.
    val aside = if (prompt.position == position) closeOffset else 0.dp
    // Every corner other than TOP_RIGHT is padded from the start side, plus top and bottom.
    val padding = when (prompt.position) {
        ClosePosition.TOP_RIGHT -> Modifier.padding(top = edgePadding, end = edgePadding + aside)
        else -> Modifier.padding(start = edgePadding + aside, top = edgePadding, bottom = edgePadding)
    }
    // The outer box fills its parent so the inner box can be aligned to any corner of the whole
    // area.
    Box(Modifier.fillMaxSize()) {
        // Outer padding comes before the background, so the margin stays outside the green shape.
        // The inner padding comes after clickable, so the tappable area includes the space around
        // the text.
        Box(
            Modifier.align(prompt.position.alignment()).then(padding)
                .background(Color(0xFF2E7D32), RoundedCornerShape(12.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
            Text("Get the app", color = Color.White, fontSize = 14.sp)
        }
    }
}
