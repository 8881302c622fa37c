/*
 * Runs the reward countdown for a rewarded presentation, adding played time to the presentation
 * every quarter second so a later call resumes from the stored total. With a close bar, it first
 * snaps the bar to the progress already played and animates the rest in a separate coroutine. Each
 * tick publishes the seconds left and shows the store prompt at half the gate; once earned, it
 * marks the presentation and the UI state, then returns.
 */
package ad.simula.ad.sdk.ads

import android.os.SystemClock

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RewardedTimerLoop(
    private val presentation: RewardedPresentation,
    private val showsCloseBar: Boolean,
    private val closeProgress: Animatable<Float, AnimationVector1D>,
    private val gateSeconds: Int,
    private val secondsLeftState: MutableState<Int>,
    private val storePromptVisibleState: MutableState<Boolean>,
    private val rewardEarnedState: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Already earned: nothing to count, and the UI states are left untouched.
        if (presentation.rewardEarned) return
        if (showsCloseBar) {
            closeProgress.snapTo(rewardCloseProgress(
                accumulatedPlayTimeMs = presentation.accumulatedPlayTimeMs,
                gateSeconds = gateSeconds
            ))
            // Example: a 30-second gate with 12000 ms played gives 18000 ms; clamped to zero once
            // play time passes the gate.
            val remainingMs = (gateSeconds * 1000L - presentation.accumulatedPlayTimeMs).coerceAtLeast(0L)
            // Launched in the caller's scope so the animation runs alongside the tick loop instead
            // of blocking it.
            scope.launch {
                CloseProgressAnimation(closeProgress, remainingMs).invoke()
            }
        }
        var lastTickMs = SystemClock.elapsedRealtime()
        while (true) {
            delay(250L)
            val now = SystemClock.elapsedRealtime()
            // Adds the measured elapsed time rather than a nominal 250 ms, so a late-resuming
            // delay is still counted in full.
            presentation.accumulatedPlayTimeMs += now - lastTickMs
            lastTickMs = now

            val secondsLeft = RewardGate.secondsLeft(
                accumulatedPlayTimeMs = presentation.accumulatedPlayTimeMs,
                gateSeconds = gateSeconds
            )
            secondsLeftState.value = secondsLeft
            // Store prompt appears once half of the gate time has been played.
            if (presentation.accumulatedPlayTimeMs >= gateSeconds * 1000L / 2) {
                storePromptVisibleState.value = true
            }

            if (RewardGate.isEarned(
                    accumulatedPlayTimeMs = presentation.accumulatedPlayTimeMs,
                    gateSeconds = gateSeconds
                )
            ) {
                presentation.rewardEarned = true
                rewardEarnedState.value = true
                return
            }
        }
    }
}
