/*
 * Animates a scroll position to a snap target with a low-stiffness spring at damping 0.8,
 * suspending until it arrives or is interrupted by another animation.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

internal suspend fun animateToSnapTarget(
    scrollPosition: Animatable<Float, AnimationVector1D>,
    snapTarget: Float
) {
    scrollPosition.animateTo(
        targetValue = snapTarget,
        animationSpec = spring(
            dampingRatio = 0.8f,
            stiffness = Spring.StiffnessLow
        )
    )
}
