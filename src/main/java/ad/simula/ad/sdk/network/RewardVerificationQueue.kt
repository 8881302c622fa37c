package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.core.simulaScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * A persisted queue for reward verification attempts.
 *
 * @param store The [VerificationStore] to use for persistence.
 * @param verifier The [RewardVerifier] implementation to call during verification.
 * @param clock A function returning the current time in milliseconds (defaulted to [System.currentTimeMillis]).
 * @param scope The scope the queue work is launched in.
 */
internal class RewardVerificationQueue(
    private val store: VerificationStore,
    private val verifier: RewardVerifier,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val scope: CoroutineScope = simulaScope,
) {
    private val mutex = Mutex()
    private var isProcessing = false

    /**
     * Enqueues a new verification task and its optional callback.
     *
     * @param serveId Unique ID of the ad serve
     * @param sessionId Opaque ID for the play session
     * @param elapsedPlayTime Time played
     * @param adUnitId Associated ad unit ID for stats attribution (defaults to empty string for banners)
     * @param onResult Optional callback to invoke with the verification result.
     */
    fun queue(
        serveId: String,
        sessionId: String,
        elapsedPlayTime: Double,
        adUnitId: String = "",
        onResult: ((Result<String?>) -> Unit)? = null
    ) {
        if (onResult != null) {
            // The callback is registered before the launch so that a fast drain cannot finish
            // before the callback exists. A second queue() for the same serveId replaces the
            // earlier callback.
            activeCallbacks[serveId] = onResult
        }
        
        scope.launch {
            mutex.withLock {
                val currentQueue = store.load().toMutableList()
                // Avoid duplicate entries for the same serveId
                if (currentQueue.none { it.serveId == serveId }) {
                    currentQueue.add(
                        PendingVerification(
                            serveId = serveId,
                            sessionId = sessionId,
                            elapsedPlayTime = elapsedPlayTime,
                            retryCount = 0,
                            lastAttemptTimestamp = 0L,
                            adUnitId = adUnitId,
                        )
                    )
                    store.save(currentQueue)
                }
            }
            // Runs after the lock is released, because processQueue() takes the same non-reentrant
            // Mutex.
            processQueue()
        }
    }

    // Maps serveIds to optional active callbacks while the app is in memory
    private val activeCallbacks = ConcurrentHashMap<String, (Result<String?>) -> Unit>()

    /**
     * Triggers a check of the queue to attempt verifications that are due for retry.
     */
    fun trigger() {
        scope.launch {
            processQueue()
        }
    }

    private suspend fun processQueue() {
        mutex.withLock {
            // Re-entrancy guard. A second caller returns at once instead of waiting, so two drains
            // never verify the same task at the same time.
            if (isProcessing) return
            isProcessing = true
        }

        var bailedForBackoff = false
        try {
            while (true) {
                // The lock is held only to pick a task and is released before verify(). queue(),
                // removeTask() and recordAttempt() can then take it while the network call runs.
                val currentTask = mutex.withLock {
                    val now = clock()
                    val queue = store.load()
                    // A new task has lastAttemptTimestamp 0, so it is due as soon as
                    // rewardVerificationBackoffMs(0) is no later than the current clock time.
                    queue.firstOrNull { now - it.lastAttemptTimestamp >= rewardVerificationBackoffMs(it.retryCount) }
                } ?: break

                val result: Result<String?> = try {
                    val token = verifier.verify(
                        serveId = currentTask.serveId,
                        sessionId = currentTask.sessionId,
                        elapsedPlayTime = currentTask.elapsedPlayTime,
                        adUnitId = currentTask.adUnitId
                    )
                    // Success. Remove from queue.
                    removeTask(currentTask.serveId)
                    Result.success(token)
                } catch (e: Exception) {
                    if (isPermanentVerificationError(e)) {
                        // Permanent failure. Remove from queue.
                        removeTask(currentTask.serveId)
                    } else {
                        // Transient failure. Record the attempt and stop processing
                        // until its backoff has elapsed.
                        recordAttempt(currentTask.serveId)
                        bailedForBackoff = true
                    }
                    Result.failure(e)
                }

                try {
                    // The callback is removed only when a result is delivered, so a transient
                    // failure still delivers it once. Later retries then have no callback to
                    // deliver to.
                    activeCallbacks.remove(currentTask.serveId)?.invoke(result)
                } catch (e: Exception) {
                    // A throwing callback must not stop the drain.
                }

                if (bailedForBackoff) break
            }
        } finally {
            // Runs on cancellation too: a task queued mid-drain hit the re-entrancy guard
            // (queue/trigger) and returned early, so drain again for it.
            val reDrain = withContext(NonCancellable) {
                mutex.withLock {
                    isProcessing = false
                    // Only never-attempted tasks force a re-drain. Tasks waiting on backoff wait
                    // for the next trigger(), and after a transient failure no re-drain runs, so
                    // the loop does not spin against a failing verifier.
                    !bailedForBackoff && store.load().any { it.retryCount == 0 }
                }
            }
            if (reDrain) {
                trigger()
            }
        }
    }

    private suspend fun removeTask(serveId: String) {
        mutex.withLock {
            store.save(store.load().filterNot { it.serveId == serveId })
        }
    }

    private suspend fun recordAttempt(serveId: String) {
        mutex.withLock {
            val currentQueue = store.load().toMutableList()
            val index = currentQueue.indexOfFirst { it.serveId == serveId }
            // The task may already have been removed by another caller, so a missing entry is
            // ignored.
            if (index != -1) {
                currentQueue[index] = currentQueue[index].copy(
                    retryCount = currentQueue[index].retryCount + 1,
                    lastAttemptTimestamp = clock()
                )
                store.save(currentQueue)
            }
        }
    }
}
