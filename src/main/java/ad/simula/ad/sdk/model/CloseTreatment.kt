/*
 * Lists the styles for showing the close control, and parses raw strings into them.
 */
package ad.simula.ad.sdk.model

enum class CloseTreatment {
    HIDDEN,
    COUNTDOWN_CIRCLE,
    PROGRESS_BAR,
    REWARD_OR_CLOSE_LABEL,
    ;

    companion object {
        /**
         * Matching runs on the normalizeBehaviorToken result, and any unmatched token yields
         * HIDDEN, the CloseBehavior default.
         */
        fun from(raw: String?): CloseTreatment = when (normalizeBehaviorToken(raw)) {
            "countdown_circle" -> COUNTDOWN_CIRCLE
            "progress_bar" -> PROGRESS_BAR
            "reward_or_close_label" -> REWARD_OR_CLOSE_LABEL
            else -> HIDDEN
        }
    }
}
