package ad.simula.ad.sdk.image

import android.graphics.Bitmap

/** What an image load resolves to. Animated images come back as [Animated] (raw bytes). */
internal sealed interface DecodedImage {
    class Static(val bitmap: Bitmap) : DecodedImage
    /**
     * Holds the undecoded bytes; the caller picks how to decode them.
     */
    class Animated(val bytes: ByteArray) : DecodedImage
    /**
     * A single shared value, since a failure carries no data.
     */
    object Failed : DecodedImage
}
