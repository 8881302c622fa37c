/*
 * Springs a dp height toward the screen height with a medium-bouncy spring and suspends until it
 * settles or another animation on the same Animatable interrupts it.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

internal suspend fun animateHeight(
    animatedHeightDp: Animatable<Float, AnimationVector1D>,
    screenHeightDp: Float
) {
    animatedHeightDp.animateTo(
        targetValue = screenHeightDp, animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = 300f
        )
    )
}
