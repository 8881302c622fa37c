/*
 * Shows a remote image from a URL string by loading it through ImageCache in a coroutine and
 * drawing the resulting bitmap once it is set. The bitmap lives in Compose state keyed on model,
 * and the effect restarts whenever model changes. An animated result is reduced to one still frame
 * on the IO dispatcher. A blank URL, a failed load or an undecodable frame all call onError.
 */
package ad.simula.ad.sdk.image

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads [model] through [ImageCache] and shows it as an [Image]. Animated images
 * are shown as a still decoded with [ImageDecoder.decodeStatic].
 *
 * - `onError` is called when the URL is null/blank OR when fetch/decode fails.
 */
@Composable
fun CachedAsyncImage(
    model: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    colorFilter: ColorFilter? = null,
    onError: (() -> Unit)? = null,
) {
    val context = LocalContext.current.applicationContext
    // Keying remember on model gives each new URL fresh state.
    val bitmap = remember(model) { mutableStateOf<Bitmap?>(null) }

    LaunchedEffect(model) {
        // Clearing first keeps the previous URL's image from showing while the new one loads.
        bitmap.value = null
        val url = model?.takeIf { it.isNotBlank() }
        if (url == null) {
            onError?.invoke()
            return@LaunchedEffect
        }
        when (val result = ImageCache.load(context, url)) {
            is DecodedImage.Static -> bitmap.value = result.bitmap
            is DecodedImage.Animated -> {
                // A null frame means decoding failed, so it is handled like DecodedImage.Failed.
                val frame = withContext(Dispatchers.IO) { ImageDecoder.decodeStatic(result.bytes) }
                if (frame != null) bitmap.value = frame else onError?.invoke()
            }
            DecodedImage.Failed -> onError?.invoke()
        }
    }

    // While the bitmap is null (loading or failed), nothing is composed and the modifier is not
    // applied.
    bitmap.value?.let { imageBitmap ->
        Image(
            bitmap = imageBitmap.asImageBitmap(),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
            colorFilter = colorFilter,
        )
    }
}
