/*
 * Cleanup for a Compose DisposableEffect: when the effect leaves composition it shows the window's
 * system bars again through its insets controller, and it does nothing without a window.
 */
package ad.simula.ad.sdk.minigame

import android.view.View
import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class GameWebSystemBarsEffect(
    private val window: Window?,
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        window?.let {
            val insetsController = WindowCompat.getInsetsController(it, view)
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
