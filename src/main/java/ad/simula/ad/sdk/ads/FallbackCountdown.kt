/*
 * Advances a fallback countdown by measuring real elapsed time about every 50 ms, adding it to the
 * caller's LongRef, and updating a 0–1 progress ring and a whole-seconds counter until totalMs is
 * reached.
 */
package ad.simula.ad.sdk.ads

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import kotlinx.coroutines.delay

internal suspend fun runFallbackCountdown(
    accumulatedMs: Ref.LongRef,
    totalMs: Long,
    ring: Animatable<Float, AnimationVector1D>,
    countdown: MutableState<Int>,
) {
    var lastTimestamp = SystemClock.elapsedRealtime()
    while (accumulatedMs.element < totalMs) {
        delay(50)
        val now = SystemClock.elapsedRealtime()
        accumulatedMs.element += now - lastTimestamp
        lastTimestamp = now

        ring.snapTo((accumulatedMs.element.toFloat() / totalMs).coerceIn(0f, 1f))
        // Rounds up: 1200 ms left shows 2, and 0 ms shows 0.
        countdown.value = ceil((totalMs - accumulatedMs.element).coerceAtLeast(0).toDouble() / 1000.0).toInt()
    }
}
