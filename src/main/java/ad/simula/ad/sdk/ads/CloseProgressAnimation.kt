/*
 * Animates a close-progress bar linearly from its current value to full over a given number of
 * milliseconds, suspending until it finishes.
 */
package ad.simula.ad.sdk.ads

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

class CloseProgressAnimation(
    private val closeProgress: Animatable<Float, AnimationVector1D>,
    private val remainingMs: Long
) {
    suspend operator fun invoke() {
        // Starts from whatever value the bar already holds, so an earlier snapTo sets where the
        // fill begins.
        closeProgress.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = remainingMs.toInt(),
                easing = LinearEasing
            )
        )
    }
}
