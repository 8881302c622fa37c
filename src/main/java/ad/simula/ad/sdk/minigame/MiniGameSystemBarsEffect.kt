/*
 * Disposal result for a Compose effect that makes the activity window's system bars visible again
 * via WindowCompat's insets controller when disposed; a null window skips this.
 */
package ad.simula.ad.sdk.minigame

import android.view.View
import android.view.Window

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class MiniGameSystemBarsEffect(
    private val activityWindow: Window?,
    private val activityView: View
) : DisposableEffectResult {
    override fun dispose() {
        activityWindow?.let {
            val insetsController = WindowCompat.getInsetsController(it, activityView)
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
