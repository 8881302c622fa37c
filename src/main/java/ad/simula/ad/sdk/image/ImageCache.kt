package ad.simula.ad.sdk.image

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches each image URL once and keeps what it decoded in memory. */
internal object ImageCache {
    /**
     * Keyed by the exact URL string; entries are only added, never removed.
     */
    private val memory = ConcurrentHashMap<String, DecodedImage>()

    /** A GIF or animated WebP comes back as [DecodedImage.Animated]; a failure is not kept. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun load(context: Context, url: String): DecodedImage = memory[url] ?: withContext(Dispatchers.IO) {
        // Any exception from fetching or decoding becomes Failed.
        val decoded = runCatching { decode(fetch(url)) }.getOrDefault(DecodedImage.Failed)
        // Failures stay out of the cache, so a later call downloads again.
        if (decoded != DecodedImage.Failed) memory[url] = decoded
        decoded
    }

    private fun fetch(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // A non-2xx status throws here, which load turns into Failed.
            check(connection.responseCode in 200..299) { "status: ${connection.responseCode}" }
            return connection.inputStream.use { it.readBytes() }
        } finally {
            // Disconnects on both success and failure.
            connection.disconnect()
        }
    }

    private fun decode(bytes: ByteArray): DecodedImage = when {
        isAnimated(bytes) -> DecodedImage.Animated(bytes)
        else -> ImageDecoder.decodeStatic(bytes)?.let { DecodedImage.Static(it) } ?: DecodedImage.Failed
    }

    /** GIF by its signature; WebP by the animation flag of its VP8X header. */
    private fun isAnimated(bytes: ByteArray): Boolean {
        // Too few bytes give an empty string, so short input matches no signature and never
        // throws.
        fun text(from: Int, length: Int) = if (bytes.size >= from + length) String(bytes, from, length, Charsets.US_ASCII) else ""
        if (text(0, 4) == "GIF8") return true
        // Byte 20 is the first VP8X flags byte, after the 12-byte RIFF header and the 8-byte chunk
        // header; 0x02 marks animation.
        return text(0, 4) == "RIFF" && text(8, 4) == "WEBP" && text(12, 4) == "VP8X" &&
            bytes.size > 20 && bytes[20].toInt() and 0x02 != 0
    }
}
