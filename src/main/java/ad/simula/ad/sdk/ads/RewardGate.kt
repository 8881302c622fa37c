package ad.simula.ad.sdk.ads

import kotlin.math.ceil

/** The rewarded ad's play-time gate. */
internal object RewardGate {
    /** Earned once the play time reaches the gate. */
    fun isEarned(accumulatedPlayTimeMs: Long, gateSeconds: Int): Boolean =
        accumulatedPlayTimeMs >= gateSeconds * 1000L

    /** Whole seconds still to play, rounded up and never below 0: 1200 ms left gives 2. */
    fun secondsLeft(accumulatedPlayTimeMs: Long, gateSeconds: Int): Int =
        ceil((gateSeconds * 1000L - accumulatedPlayTimeMs).coerceAtLeast(0L) / 1000.0).toInt()
}
