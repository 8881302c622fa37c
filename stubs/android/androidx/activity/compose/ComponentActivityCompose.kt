// Stand-in for androidx.activity.compose (setContent, BackHandler; Android-only, not served here): the content
// runs in Compose desktop's scene, headless on the main Looper.
@file:OptIn(androidx.compose.ui.InternalComposeUiApi::class)

package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.*
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Surface

/** Headless host (tests only): a desktop ComposeScene (real LayoutNode tree, layout, draw, input) whose
 *  Recomposer runs on Dispatchers.Main (= Robolectric's main Looper); frames are rendered into an
 *  offscreen Skia surface 16 ms after each invalidation, with SystemClock time. Needs skiko natives. */
class HeadlessComposeHost(val scene: ComposeScene, val surface: Surface) {
    fun png(): ByteArray = surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)!!.bytes
}

fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val root = FrameLayout(this).also { setContentView(it) }
    val dm = resources.displayMetrics
    val surface = Surface.makeRasterN32Premul(dm.widthPixels, dm.heightPixels)
    val handler = Handler(Looper.getMainLooper())
    var scheduled = false
    var closed = false
    lateinit var scene: ComposeScene
    val frame = Runnable {
        scheduled = false
        if (!closed) {
            surface.canvas.clear(0) // each frame starts from a blank surface
            scene.render(surface.canvas.asComposeCanvas(), SystemClock.uptimeMillis() * 1_000_000)
        }
    }
    scene = CanvasLayersComposeScene(
        density = Density(dm.density, resources.configuration.fontScale),
        size = IntSize(dm.widthPixels, dm.heightPixels),
        coroutineContext = Dispatchers.Main,
        invalidate = { if (!scheduled && !closed) { scheduled = true; handler.postDelayed(frame, 16) } },
    )
    root.tag = HeadlessComposeHost(scene, surface)
    scene.setContent {
        CompositionLocalProvider(LocalContext provides this, LocalView provides root, LocalLifecycleOwner provides this, content = content)
    }
    lifecycle.addObserver(LifecycleEventObserver { _, e ->
        if (e == Lifecycle.Event.ON_DESTROY) { closed = true; handler.removeCallbacks(frame); scene.close(); surface.close() }
    })
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val current by rememberUpdatedState(onBack)
    val cb = remember { object : OnBackPressedCallback(enabled) { override fun handleOnBackPressed() = current() } }
    SideEffect { cb.isEnabled = enabled }
    // Unlike androidx, which takes the dispatcher from LocalOnBackPressedDispatcherOwner and ties
    // the callback to the lifecycle, this needs LocalContext to be a ComponentActivity.
    val dispatcher = (LocalContext.current as ComponentActivity).onBackPressedDispatcher
    DisposableEffect(dispatcher) { dispatcher.addCallback(cb); onDispose { cb.remove() } }
}
