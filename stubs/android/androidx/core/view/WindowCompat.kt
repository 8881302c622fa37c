// Stand-in for androidx.core.view.WindowCompat / WindowInsetsControllerCompat (androidx.core is Android-only
// and not served here): hands on to the window's own android.view.WindowInsetsController.
package androidx.core.view

import android.view.View
import android.view.Window

object WindowCompat {
    @Suppress("UNUSED_PARAMETER")
    fun getInsetsController(window: Window, view: View): WindowInsetsControllerCompat =
        WindowInsetsControllerCompat(window)
}

class WindowInsetsControllerCompat(private val window: Window) {
    fun show(types: Int) { window.insetsController?.show(types) }
    fun hide(types: Int) { window.insetsController?.hide(types) }
}
