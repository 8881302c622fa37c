package ad.simula.ad.sdk.nativead

import ad.simula.ad.sdk.model.SimulaAdContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared [SimulaAdContext] snapshot. The native-ad bid request reads [current]
 * and sends it as the request context.
 */
internal object NativeAdContextStore {
    /**
     * Starts null, so bids sent before any set carry no context.
     */
    private val _snapshot = MutableStateFlow<SimulaAdContext?>(null)
    val snapshot: StateFlow<SimulaAdContext?> = _snapshot.asStateFlow()

    val current: SimulaAdContext?
        get() = _snapshot.value

    /**
     * Passing null clears the context for later bids; the latest write wins.
     */
    fun set(context: SimulaAdContext?) {
        _snapshot.value = context
    }
}
