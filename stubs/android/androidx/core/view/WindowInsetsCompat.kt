// Stand-in for androidx.core.view.WindowInsetsCompat (Android-only, not served here): the platform's types.
package androidx.core.view

import android.view.WindowInsets

object WindowInsetsCompat {
    object Type {
        fun systemBars(): Int = WindowInsets.Type.systemBars()
    }
}
