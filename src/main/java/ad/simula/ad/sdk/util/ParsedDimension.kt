package ad.simula.ad.sdk.util

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A width given as a number of dp or as a percentage of the available width. */
sealed interface ParsedDimension {
    data class Dp(val value: Float) : ParsedDimension
    /**
     * fraction is a share of the width, as fillMaxWidth takes it; 50% is 0.5f.
     */
    data class Percent(val fraction: Float) : ParsedDimension
}

/** Applies [dimension]; null fills the width. */
internal fun Modifier.applyWidth(dimension: ParsedDimension?): Modifier = when (dimension) {
    is ParsedDimension.Dp -> width(dimension.value.dp)
    is ParsedDimension.Percent -> fillMaxWidth(dimension.fraction)
    null -> fillMaxWidth()
}
