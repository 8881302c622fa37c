/*
 * Jumps a height straight to the given dp value, cancelling any running animation instead of
 * animating.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapHeight(
    animatedHeightDp: Animatable<Float, AnimationVector1D>,
    newHeight: Float
) {
    animatedHeightDp.snapTo(newHeight)
}
