/*
 * Moves a scroll position instantly against the delta: position 100 with delta 30 becomes 70.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapScrollBy(
    scrollPosition: Animatable<Float, AnimationVector1D>,
    scrollDelta: Float
) {
    scrollPosition.snapTo(scrollPosition.value - scrollDelta)
}
