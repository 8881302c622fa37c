/*
 * Halts any running animation on the scroll position, leaving its current value.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun stopScrollPosition(scrollPosition: Animatable<Float, AnimationVector1D>) {
    scrollPosition.stop()
}
