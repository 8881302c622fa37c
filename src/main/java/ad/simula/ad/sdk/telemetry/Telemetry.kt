/*
 * Builds lifecycle and error events as JSON objects, holds them in an in-memory queue, and posts
 * them as one envelope that adds the SDK and device context. Recording an event appends it to the
 * queue and, once start has supplied a sender, launches a flush on simulaScope. Flushes run one at
 * a time under a mutex. The sender's acknowledgement decides whether the sent events leave the
 * queue, and on RETRY they wait for the flush that the next recorded event triggers.
 */
package ad.simula.ad.sdk.telemetry

import ad.simula.ad.sdk.core.simulaScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

// Queues lifecycle and error events and sends them as one envelope once the SDK has started.
internal object Telemetry {
    private val pending = mutableListOf<JsonObject>()
    /**
     * Serialises flushes, so two that are launched together cannot both send the same snapshot and
     * then both remove it from the queue.
     */
    private val sendLock = Mutex()

    @Volatile
    private var sender: TelemetrySender? = null
    private var context: TelemetryContext? = null

    /** Starts sending through [sender]; events recorded before the start go with the first send. */
    fun start(sender: TelemetrySender, context: TelemetryContext) {
        // context is set before sender because record checks only sender before it launches a
        // flush, and flush returns early when it has no context.
        this.context = context
        this.sender = sender
        simulaScope.launch { flush() }
    }

    fun recordLifecycle(
        event: String,
        format: String,
        adUnitId: String,
        impressionId: String?,
        detail: String? = null,
        loadMs: Long? = null,
        reason: String? = null,
    ) = record(buildJsonObject {
        put("kind", "lifecycle")
        put("event", event)
        put("format", format)
        put("adUnitId", adUnitId)
        // A null argument is still written, as a JSON null, so every lifecycle event carries the
        // same keys.
        put("impressionId", impressionId)
        put("detail", detail)
        put("loadMs", loadMs)
        put("reason", reason)
        put("ts", System.currentTimeMillis())
    })

    fun recordError(context: String, type: String, message: String?, where: String) = record(buildJsonObject {
        put("kind", "error")
        put("context", context)
        put("type", type)
        put("message", message)
        put("where", where)
        put("ts", System.currentTimeMillis())
    })

    private fun record(event: JsonObject) {
        synchronized(pending) { pending += event }
        if (sender != null) simulaScope.launch { flush() }
    }

    internal fun pendingCount(): Int = synchronized(pending) { pending.size }

    /** Sends what is queued: ACCEPTED and DROP remove the sent events, RETRY keeps them. */
    internal suspend fun flush() = sendLock.withLock {
        val sender = sender ?: return@withLock
        val ctx = context ?: return@withLock
        // The snapshot is taken under the list lock, so events recorded while the send is in
        // flight stay out of this envelope and remain queued.
        val batch = synchronized(pending) { pending.toList() }
        if (batch.isEmpty()) return@withLock
        val envelope = buildJsonObject {
            put("context", buildJsonObject {
                put("sdkVersion", ctx.sdkVersion)
                put("osVersion", ctx.osVersion)
                put("deviceModel", ctx.deviceModel)
                put("hostAppId", ctx.hostAppId)
                put("devMode", ctx.devMode)
                put("platform", ctx.platform)
            })
            putJsonArray("events") { batch.forEach { add(it) } }
        }
        if (sender.send(envelope.toString()) != TelemetryAck.RETRY) {
            // Removing by count from the front works only because record appends at the end. With
            // 3 events sent and 2 recorded meanwhile, the 2 newer events stay in the queue.
            synchronized(pending) { repeat(batch.size) { pending.removeAt(0) } }
        }
    }
}
