package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.CloseTreatment
import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * Advances the close gate by real elapsed time: shows the store prompt at half of [totalMs] and
 * enables closing once [totalMs] has been accumulated.
 */
internal suspend fun CoroutineScope.runCloseTimer(
    showsBar: Boolean,
    presentation: InterstitialPresentation,
    totalMs: Long,
    closeProgress: Animatable<Float, AnimationVector1D>,
    treatment: CloseTreatment,
    closeEnabled: MutableState<Boolean>,
    closeRemaining: MutableState<Int>,
    storePromptVisible: MutableState<Boolean>,
) {
    // Once closing is enabled the gate is done; re-entry does nothing.
    if (closeEnabled.value) return

    if (showsBar) {
        // Resumes the bar from time already accumulated, e.g. 3000 of 10000 snaps to 0.3 and
        // animates over the remaining 7000 ms.
        val mergedFraction =
            (presentation.accumulatedGateTimeMs.toFloat() / totalMs).coerceIn(0f, 1f)
        closeProgress.snapTo(mergedFraction)
        val remainingDurationMs = (totalMs - presentation.accumulatedGateTimeMs).coerceAtLeast(0L)
        launch {
            closeProgress.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = remainingDurationMs.toInt(), easing = LinearEasing),
            )
        }
    }

    // Tick at a coarse interval and advance the accumulator by real elapsed time rather than by
    // hardcoded increments; the wall-clock delta keeps drift bounded.
    var lastTickElapsedRealtime = SystemClock.elapsedRealtime()
    while (true) {
        delay(250)
        val now = SystemClock.elapsedRealtime()
        // Adds the real elapsed time since the last tick, so a late delay still advances the gate
        // by the true amount.
        presentation.accumulatedGateTimeMs += now - lastTickElapsedRealtime
        lastTickElapsedRealtime = now
        val progress = presentation.accumulatedGateTimeMs
        if (treatment == CloseTreatment.REWARD_OR_CLOSE_LABEL) {
            // Rounds up so the label never shows 0 while time remains; 1200 ms left shows 2.
            closeRemaining.value = ceil(
                (totalMs - progress).coerceAtLeast(0L) / 1000.0
            ).toInt()
        }
        // Half-way point: with totalMs 10000 the store prompt appears once 5000 ms have
        // accumulated.
        if (progress >= totalMs / 2) storePromptVisible.value = true
        if (progress >= totalMs) {
            closeEnabled.value = true
            break
        }
    }
}
