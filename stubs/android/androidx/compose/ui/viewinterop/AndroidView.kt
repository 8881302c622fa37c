// Stand-in for androidx.compose.ui.viewinterop.AndroidView (Android-only, not in ui-desktop).
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView

/** Creates the View once with LocalContext, parks it in LocalView (if a ViewGroup), releases it on dispose. */
@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    onRelease: (T) -> Unit = {},
) {
    val context = LocalContext.current
    val host = LocalView.current as? ViewGroup
    val view = remember { factory(context) }
    DisposableEffect(view) {
        host?.addView(view)
        onDispose { host?.removeView(view); onRelease(view) }
    }
    // Compose never measures or places the View, unlike Android's AndroidView.
    Layout(modifier) { _, c -> layout(c.minWidth, c.minHeight) {} } // keeps the modifier in the tree
}
