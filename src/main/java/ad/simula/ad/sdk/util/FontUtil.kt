package ad.simula.ad.sdk.util

import androidx.compose.ui.text.font.FontFamily

/** Maps a CSS font-family list onto the platform's generic families. */
internal object FontUtil {
    /**
     * Names are matched after lowercasing and stripping quotes.
     */
    private val sansSerifNames = setOf("sans-serif", "system-ui", "-apple-system", "roboto", "inter", "arial", "helvetica", "sf pro text")

    /** The first family of the list that the platform knows; null or blank gives null. */
    fun parseFont(raw: String?): FontFamily? {
        if (raw.isNullOrBlank()) return null
        // The list is tried in order. For example, "'Fancy', Inter, serif" gives SansSerif from
        // Inter, and a list of only unknown names gives null.
        return raw.split(",")
            .map { it.trim().trim('"', '\'').lowercase() }
            .firstNotNullOfOrNull { name ->
                when (name) {
                    "serif" -> FontFamily.Serif
                    "monospace" -> FontFamily.Monospace
                    "cursive" -> FontFamily.Cursive
                    in sansSerifNames -> FontFamily.SansSerif
                    else -> null
                }
            }
    }
}
