/*
 * Shows the character picture as a fixed 88 dp rounded square. It falls back to a grey box when
 * the URL is blank or a load has already failed. The failure flag is owned by the caller, which
 * learns of a failure through onImageError.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.image.CachedAsyncImage
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/** The character's picture, rounded; a plain grey shape stands in when it is blank or fails. */
@Composable
internal fun CharacterImage(
    charImage: String,
    imageError: Boolean,
    onImageError: () -> Unit,
    charImageCornerRadius: Int,
    modifier: Modifier = Modifier,
) {
    // Size and clip are built once and shared by both branches, so the placeholder has exactly the
    // picture's shape.
    val shaped = modifier.size(88.dp).clip(RoundedCornerShape(charImageCornerRadius.dp))
    if (imageError || charImage.isBlank()) {
        Box(shaped.background(Color(0xFF6B7280)))
    } else {
        // A failed load only calls onImageError. The placeholder appears on a later composition,
        // once the caller sets imageError.
        CachedAsyncImage(
            model = charImage,
            contentDescription = null,
            modifier = shaped,
            contentScale = ContentScale.Crop,
            onError = onImageError,
        )
    }
}
