/*
 * Draws the close control for the full-screen ads, and the chosen treatment decides its shape.
 * PROGRESS_BAR draws a 4dp track filled to the progress value. REWARD_OR_CLOSE_LABEL draws a pill
 * whose text counts down. COUNTDOWN_CIRCLE draws an arc with the seconds left until closing is
 * allowed. Once rewardEarned is true, every treatment except the label shows the ✕ mark in the
 * position's corner. The corner control accepts taps only then. The interstitial screen also calls
 * closeBarAtBottom to decide where the info button goes.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.ClosePosition
import ad.simula.ad.sdk.model.CloseTreatment
import ad.simula.ad.sdk.util.ColorUtil
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Whether the close control is a bar along the bottom edge rather than a mark in a corner. */
internal fun closeBarAtBottom(treatment: CloseTreatment, position: ClosePosition): Boolean =
    treatment == CloseTreatment.PROGRESS_BAR && position == ClosePosition.BOTTOM_LEFT

/**
 * The when is exhaustive over the three positions, so a new ClosePosition needs a case here.
 */
internal fun ClosePosition.alignment(): Alignment = when (this) {
    ClosePosition.TOP_RIGHT -> Alignment.TopEnd
    ClosePosition.TOP_LEFT -> Alignment.TopStart
    ClosePosition.BOTTOM_LEFT -> Alignment.BottomStart
}

/**
 * The close control of a full-screen ad at its [position]. [rewardEarned] says closing is allowed;
 * [onClose] fires only then.
 */
@Composable
internal fun AdCloseButton(
    treatment: CloseTreatment,
    position: ClosePosition,
    progressBarColor: String,
    rewardGated: Boolean,
    rewardEarned: Boolean,
    secondsLeft: Int,
    progress: Float,
    onClose: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        if (treatment == CloseTreatment.PROGRESS_BAR) {
            // Only BOTTOM_LEFT puts the bar at the bottom edge; TOP_RIGHT and TOP_LEFT both put it
            // along the top.
            val barAlignment = if (closeBarAtBottom(treatment, position)) Alignment.BottomStart else Alignment.TopStart
            Box(Modifier.align(barAlignment).fillMaxWidth().height(4.dp).background(Color.DarkGray)) {
                // The fill's width is the clamped progress fraction: 0.25 fills a quarter of the
                // track, and values outside 0..1 are clamped to an empty or full track.
                Box(
                    Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(4.dp)
                        .background(ColorUtil.parseColor(progressBarColor)),
                )
            }
        }
        // The label and the circle share this modifier, so taps on a countdown do nothing until
        // rewardEarned is true.
        val cornerModifier = Modifier.align(position.alignment()).padding(8.dp)
            .clickable(enabled = rewardEarned) { onClose() }
        when {
            treatment == CloseTreatment.REWARD_OR_CLOSE_LABEL -> Box(
                cornerModifier.background(Color(0x99000000), RoundedCornerShape(16.dp)).padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                // With secondsLeft 3, the rewarded wording reads "Reward in 3s" and the
                // interstitial wording reads "Close in 3s".
                val waiting = if (rewardGated) "Reward in ${secondsLeft}s" else "Close in ${secondsLeft}s"
                Text(if (rewardEarned) "Close" else waiting, color = Color.White, fontSize = 14.sp)
            }
            // The circle shows only before closing is allowed; once earned, control falls through
            // to the mark branch.
            treatment == CloseTreatment.COUNTDOWN_CIRCLE && !rewardEarned -> Box(
                cornerModifier.size(32.dp).background(Color(0x99000000), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(Modifier.size(28.dp)) {
                    // The arc starts at -90°, which is twelve o'clock, and sweeps clockwise by 360
                    // times progress: 0.5 draws a half circle with a 3dp stroke.
                    drawArc(Color.White, -90f, 360f * progress.coerceIn(0f, 1f), false, Offset.Zero, Size(size.width, size.height), style = Stroke(3.dp.toPx()))
                }
                Text("$secondsLeft", color = Color.White, fontSize = 12.sp)
            }
            // With PROGRESS_BAR, no corner control exists before this point, only the bar.
            rewardEarned -> CloseMark(cornerModifier)
        }
    }
}

/**
 * The BoxScope receiver lets the caller's modifier carry its align() into this box.
 */
@Composable
private fun BoxScope.CloseMark(modifier: Modifier) {
    Box(modifier.size(32.dp).background(Color(0x99000000), CircleShape), contentAlignment = Alignment.Center) {
        Text("\u2715", color = Color.White, fontSize = 16.sp)
    }
}
