package ad.simula.ad.sdk.util

import androidx.compose.ui.graphics.Color

/** Parses the CSS colour forms that themes carry. */
internal object ColorUtil {
    /**
     * The "a" and the fourth group are both optional, so rgb with an alpha and rgba without one
     * both match. Channels must be plain integers.
     */
    private val rgba = Regex("""rgba?\(\s*(\d+)\s*,\s*(\d+)\s*,\s*(\d+)\s*(?:,\s*([\d.]+)\s*)?\)""")

    /** `#rgb`, `#rrggbb`, `rgb(r, g, b)`, `rgba(r, g, b, a)` or `transparent`; anything else is white. */
    fun parseColor(raw: String): Color {
        val value = raw.trim().lowercase()
        if (value == "transparent") return Color.Transparent
        rgba.matchEntire(value)?.let { m ->
            val (r, g, b) = m.destructured
            val alpha = m.groupValues[4].toFloatOrNull() ?: 1f
            // For example, rgba(300, 0, 0, 0.5) gives red 255 and alpha 127, since 0.5 × 255 =
            // 127.5 is truncated.
            return Color(r.toInt().coerceIn(0, 255), g.toInt().coerceIn(0, 255), b.toInt().coerceIn(0, 255), (alpha.coerceIn(0f, 1f) * 255).toInt())
        }
        val hex = value.removePrefix("#")
        // For example, "abc" becomes "aabbcc".
        val full = if (hex.length == 3) hex.map { "$it$it" }.joinToString("") else hex
        val rgb = full.takeIf { it.length == 6 }?.toLongOrNull(16) ?: return Color.White
        // For example, #336699 becomes 0xFF336699. An 8-digit hex with alpha fails the length
        // check and gives white.
        return Color(0xFF000000 or rgb)
    }
}
