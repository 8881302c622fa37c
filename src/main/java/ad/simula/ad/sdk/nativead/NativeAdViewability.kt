package ad.simula.ad.sdk.nativead

import android.graphics.Rect
import android.view.View
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Fires [onImpression] once, after at least [thresholdFraction] of this composable's area has been
 * on-screen for [minVisibleMillis]. Tracking only runs while the lifecycle is at least RESUMED, and
 * does nothing at all unless [enabled] is true.
 */
public fun Modifier.trackNativeAdViewability(
    enabled: Boolean,
    thresholdFraction: Float = 0.5f,
    minVisibleMillis: Long = 1000L,
    onImpression: () -> Unit,
): Modifier = composed {
    // Lets the latest callback be invoked without restarting tracking when the caller passes a new
    // lambda.
    val currentOnImpression: State<() -> Unit> = rememberUpdatedState(onImpression)
    val coordsRef = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val view = LocalView.current
    // The coordinates state is read on every tick rather than used as a key, so layout changes
    // don't restart tracking.
    val trackVisibilityBlock: suspend CoroutineScope.() -> Unit = remember(
        enabled, lifecycleOwner, thresholdFraction, minVisibleMillis, view, currentOnImpression,
    ) {
        {
            if (enabled) {
                // Kept outside repeatOnLifecycle so a pause and resume doesn't allow a second
                // impression. Once it is set, a later resume exits the loop at once. A change to
                // any remember key builds a new block with a fresh flag.
                var impressionFired = false
                lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // Reset on each resume, so going below RESUMED restarts the dwell timer from
                    // zero.
                    var visibleSince: Long? = null
                    while (!impressionFired) {
                        // Suspends until the next frame, so visibility is sampled once per frame.
                        val now = withFrameMillis { it }
                        val coords = coordsRef.value
                        val visible = coords != null &&
                            visibleFraction(coords, view) >= thresholdFraction
                        if (!visible) {
                            // Any frame below the threshold discards the accumulated time, so the
                            // visible time must be continuous.
                            visibleSince = null
                        } else {
                            // The first visible frame starts the timer. For example, visible from
                            // 1000 ms with the default 1000 ms fires on the first frame at or
                            // after 2000 ms.
                            val start = visibleSince ?: now.also { visibleSince = it }
                            if (now - start >= minVisibleMillis) {
                                impressionFired = true
                                currentOnImpression.value()
                            }
                        }
                    }
                }
            }
        }
    }
    LaunchedEffect(enabled, thresholdFraction, minVisibleMillis, trackVisibilityBlock)
    this.onGloballyPositioned { coordsRef.value = it }
}

/**
 * The fraction of this composable's area that lies inside the view's window visible-display frame,
 * as a value in `[0, 1]`, measured against the composable's full area. Returns `0` if the
 * composable isn't attached or has a zero width or height.
 */
private fun visibleFraction(coords: LayoutCoordinates, view: View): Float {
    if (!coords.isAttached) return 0f
    val areaWidth = coords.size.width
    val areaHeight = coords.size.height
    if (areaWidth == 0 || areaHeight == 0) return 0f

    val hostLocation = IntArray(2)
    view.getLocationOnScreen(hostLocation)
    val positionInScreen = coords.positionInRoot()
    // positionInRoot is relative to the host view, so adding the view's screen location gives
    // screen coordinates comparable with the visible frame.
    val left = hostLocation[0] + positionInScreen.x
    val top = hostLocation[1] + positionInScreen.y
    val right = left + areaWidth.toFloat()
    val bottom = top + areaHeight.toFloat()

    val windowVisibleFrame = Rect()
    view.getWindowVisibleDisplayFrame(windowVisibleFrame)

    val visibleLeft = left.coerceAtLeast(windowVisibleFrame.left.toFloat())
    val visibleTop = top.coerceAtLeast(windowVisibleFrame.top.toFloat())
    val visibleRight = right.coerceAtMost(windowVisibleFrame.right.toFloat())
    val visibleBottom = bottom.coerceAtMost(windowVisibleFrame.bottom.toFloat())

    // Clamped so an area fully outside the frame yields 0 rather than a product of two negative
    // spans.
    val visibleWidth = (visibleRight - visibleLeft).coerceAtLeast(0f)
    val visibleHeight = (visibleBottom - visibleTop).coerceAtLeast(0f)
    // For example, a 100x200 area with 50 rows inside the frame gives 5000 / 20000 = 0.25.
    return ((visibleWidth * visibleHeight) / (areaWidth.toFloat() * areaHeight.toFloat()))
        .coerceIn(0f, 1f)
}
