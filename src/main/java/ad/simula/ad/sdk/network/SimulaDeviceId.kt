/*
 * Reads the device's ANDROID_ID and caches a non-blank result, so later build calls skip the
 * Settings lookup.
 */
package ad.simula.ad.sdk.network

import android.content.Context
import android.provider.Settings

internal object SimulaDeviceId {
    @Volatile
    var value: String? = null
        private set

    fun build(context: Context): String? {
        value?.let { return it }

        // A failed lookup gives null, and a cached null makes the next call try again.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()

        // A blank ANDROID_ID counts as missing.
        val id = androidId?.takeIf { it.isNotBlank() }
        value = id
        return id
    }
}
