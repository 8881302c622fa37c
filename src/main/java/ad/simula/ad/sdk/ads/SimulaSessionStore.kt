package ad.simula.ad.sdk.ads

import android.content.Context
import java.util.UUID

/** This install's session id, kept in SharedPreferences. */
internal class SimulaSessionStore {
    /** The session id, created on first use; null while the SDK is not started. */
    @Synchronized
    fun ensureSession(): String? {
        // Before initialize this returns null and writes no id.
        if (!SimulaAds.isInitialized()) return null
        val prefs = SimulaAds.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // apply makes the new id visible to later reads at once; @Synchronized stops two callers
        // from creating two different ids.
        return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY, it).apply()
        }
    }

    private companion object {
        const val PREFS = "simula_ad_sdk"
        const val KEY = "session_id"
    }
}
