// Stand-in for androidx.activity.ComponentActivity (Android-only, not served here): a plain Activity
// that is a LifecycleOwner and has a small back dispatcher.
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/** Stand-in: a plain Activity that is a LifecycleOwner and has a minimal back dispatcher. */
open class ComponentActivity : Activity(), LifecycleOwner {
    /**
     * Only lifecycle and back handling exist here. Unlike androidx's ComponentActivity, this stub
     * is neither a ViewModelStoreOwner nor a SavedStateRegistryOwner.
     */
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry
    val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE) }
    override fun onStart() { super.onStart(); registry.handleLifecycleEvent(Lifecycle.Event.ON_START) }
    override fun onResume() { super.onResume(); registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME) }
    override fun onPause() { registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); super.onPause() }
    override fun onStop() { registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); super.onStop() }
    override fun onDestroy() { registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY); super.onDestroy() }
    @Deprecated("Deprecated in Java") override fun onBackPressed() = onBackPressedDispatcher.onBackPressed()
}

abstract class OnBackPressedCallback(enabled: Boolean) {
    var isEnabled = enabled
    internal var dispatcher: OnBackPressedDispatcher? = null
    abstract fun handleOnBackPressed()
    fun remove() { dispatcher?.callbacks?.remove(this); dispatcher = null }
}

class OnBackPressedDispatcher(private val fallback: () -> Unit = {}) {
    internal val callbacks = ArrayDeque<OnBackPressedCallback>()
    fun addCallback(cb: OnBackPressedCallback) { callbacks.addLast(cb); cb.dispatcher = this }
    fun onBackPressed() = callbacks.lastOrNull { it.isEnabled }?.handleOnBackPressed() ?: fallback()
}
