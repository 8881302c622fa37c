package ad.simula.ad.sdk.model

/** How a full-screen ad behaves around its creative; mapped from the server's behaviour block. */
internal data class AdBehavior(
    val close: CloseBehavior,
    val storeOpen: StoreOpen,
    val storePrompt: StorePrompt?,
    val skoverlay: SkOverlayConfig?,
    val autoStoreRedirect: AutoStoreRedirect?,
)

/** Where a store link opens. */
enum class StoreOpen {
    /**
     * EXTERNAL is the fallback for any token but "in_app".
     */
    EXTERNAL,
    IN_APP,
    ;

    companion object {
        /** Unrecognized or null input opens externally. */
        fun from(raw: String?): StoreOpen =
            if (normalizeBehaviorToken(raw) == "in_app") IN_APP else EXTERNAL
    }
}

/** The store badge shown from half the close gate. */
internal data class StorePrompt(
    val enabled: Boolean,
    val trigger: String?,
    val position: ClosePosition,
    val platform: StorePromptPlatform,
)

internal data class SkOverlayConfig(
    val enabled: Boolean,
    val timing: OverlayTiming,
    val delaySeconds: Int,
    val position: OverlayPosition,
    val dismissible: Boolean,
)

enum class OverlayTiming {
    IMMEDIATE,
    DELAYED,
    ;

    companion object {
        /**
         * Only "delayed" gives DELAYED; anything else, null included, is IMMEDIATE.
         */
        fun from(raw: String?): OverlayTiming =
            if (normalizeBehaviorToken(raw) == "delayed") DELAYED else IMMEDIATE
    }
}

enum class OverlayPosition {
    BOTTOM,
    BOTTOM_RAISED,
    ;

    companion object {
        /**
         * Only "bottom_raised" gives BOTTOM_RAISED; anything else, null included, is BOTTOM.
         */
        fun from(raw: String?): OverlayPosition =
            if (normalizeBehaviorToken(raw) == "bottom_raised") BOTTOM_RAISED else BOTTOM
    }
}

/**
 * The trigger is null when the token is unrecognized, even if enabled is true.
 */
internal data class AutoStoreRedirect(val enabled: Boolean, val trigger: AutoStoreRedirectTrigger?)

enum class AutoStoreRedirectTrigger {
    PLAYABLE_END,
    END_SCREEN_1_OPEN,
    END_SCREEN_2_OPEN,
    ;

    companion object {
        /** Unrecognized or null input has no trigger. */
        fun from(raw: String?): AutoStoreRedirectTrigger? = when (normalizeBehaviorToken(raw)) {
            "playable_end" -> PLAYABLE_END
            "end_screen_1_open" -> END_SCREEN_1_OPEN
            "end_screen_2_open" -> END_SCREEN_2_OPEN
            else -> null
        }
    }
}
