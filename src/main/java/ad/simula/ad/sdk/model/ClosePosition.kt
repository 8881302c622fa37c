/*
 * Lists the corners where the close control can sit, and parses raw strings into them.
 */
package ad.simula.ad.sdk.model

enum class ClosePosition {
    TOP_RIGHT,
    TOP_LEFT,
    BOTTOM_LEFT,
    ;

    companion object {
        /**
         * Any token other than the two matched here falls back to TOP_RIGHT, the CloseBehavior
         * default.
         */
        fun from(raw: String?): ClosePosition = when (normalizeBehaviorToken(raw)) {
            "top_left" -> TOP_LEFT
            "bottom_left" -> BOTTOM_LEFT
            else -> TOP_RIGHT
        }
    }
}
