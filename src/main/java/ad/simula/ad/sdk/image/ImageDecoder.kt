package ad.simula.ad.sdk.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Decodes image bytes to a still bitmap (an animated image gives its first frame). */
internal object ImageDecoder {
    /**
     * Undecodable bytes give null, and a thrown error also becomes null.
     */
    fun decodeStatic(bytes: ByteArray): Bitmap? =
        runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
}
