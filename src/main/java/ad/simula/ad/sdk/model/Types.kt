/*
 * Shared model helpers for normalizing behavior tokens, validating hex colors and looking up
 * end-screen triggers.
 */
package ad.simula.ad.sdk.model

internal const val MAX_CLOSE_DELAY_SECONDS = 45

/**
 * Null becomes empty, so "In-App" gives "in_app".
 */
internal fun normalizeBehaviorToken(raw: String?): String =
    raw.orEmpty().lowercase().replace("-", "_")

/** Normalize to uppercase `#RRGGBB` from a strict 6-digit hex; fallback otherwise. */
fun validatedHexColor(raw: String?, fallback: String = "#FFFFFF"): String {
    raw ?: return fallback
    val hex = raw.removePrefix("#")
    // Only exactly six hex digits pass, so "#FFF" or "12345G" returns the fallback.
    val isSixDigit = hex.length == 6 && hex.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
    return if (isSixDigit) "#${hex.uppercase()}" else fallback
}

internal fun endScreenTriggerForIndex(index: Int): AutoStoreRedirectTrigger? = when (index) {
    0 -> AutoStoreRedirectTrigger.END_SCREEN_1_OPEN
    1 -> AutoStoreRedirectTrigger.END_SCREEN_2_OPEN
    else -> null
}
