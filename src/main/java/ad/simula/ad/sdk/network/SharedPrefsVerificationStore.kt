/*
 * Persists the queue of pending reward verifications as one JSON list under a single key in a
 * private preferences file. load returns an empty list when nothing was saved or when the stored
 * text does not decode. save replaces the whole list and writes it synchronously through commit.
 */
package ad.simula.ad.sdk.network

import android.content.Context
import kotlinx.serialization.builtins.ListSerializer

/** Keeps the pending reward verifications in SharedPreferences, as JSON, across restarts. */
internal class SharedPrefsVerificationStore(context: Context) : VerificationStore {
    private val prefs = context.getSharedPreferences("simula_reward_verifications", Context.MODE_PRIVATE)
    private val serializer = ListSerializer(PendingVerification.serializer())

    override fun load(): List<PendingVerification> =
        prefs.getString(KEY, null)?.let { runCatching { json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()

    override fun save(queue: List<PendingVerification>) {
        prefs.edit().putString(KEY, json.encodeToString(serializer, queue)).commit()
    }

    private companion object {
        const val KEY = "queue"
    }
}
