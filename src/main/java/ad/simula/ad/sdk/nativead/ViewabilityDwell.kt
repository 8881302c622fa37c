package ad.simula.ad.sdk.nativead

/**
 * Decides when a view counts as watchable: at least [enterFraction] of its
 * area on screen for at least [minVisibleMillis]. Once viewable,
 * hysteresis keeps it viewable until coverage drops below
 * [enterFraction] * [EXIT_RATIO], so a bounce at the bare threshold
 * doesn't flicker the dwell timer away. Any dip below the exit level
 * resets the dwell timer.
 */
internal class ViewabilityDwell(
    private val enterFraction: Float,
    private val minVisibleMillis: Long,
) {
    private var viewable = false
    /**
     * -1 marks "not dwelling"; valid timestamps are assumed non-negative.
     */
    private var viewableSinceMs = -1L

    /**
     * @param fraction the view's visible coverage, 0..1.
     * @param nowMs a monotonic timestamp (e.g. `SystemClock.uptimeMillis()`).
     * @return true once the view has been viewable for [minVisibleMillis].
     */
    fun sample(fraction: Float, nowMs: Long): Boolean {
        // The threshold depends on the previous result: entering needs fraction >= enterFraction,
        // staying needs only enterFraction * EXIT_RATIO. With enterFraction 0.5, a view at 0.45
        // stays viewable but can't become viewable.
        viewable = fraction >= if (viewable) enterFraction * EXIT_RATIO else enterFraction
        if (!viewable) {
            viewableSinceMs = -1L
            return false
        }
        // The first viewable sample starts the dwell, so a view at 0 ms with minVisibleMillis 1000
        // reports true from the sample at 1000 ms onward.
        if (viewableSinceMs < 0) viewableSinceMs = nowMs
        return nowMs - viewableSinceMs >= minVisibleMillis
    }

    companion object {
        /** How often, in ms, visibility is re-sampled. */
        const val SAMPLE_INTERVAL_MS = 150L

        /**
         * Fraction of [enterFraction] the view must hold to *stay* viewable
         * once entered -- prevents boundary flicker near the threshold.
         */
        const val EXIT_RATIO = 0.8f
    }
}
