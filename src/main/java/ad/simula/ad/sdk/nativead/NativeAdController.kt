/*
 * Loads a native ad in three steps: it checks SDK initialization, gets a session token through the
 * caller's callback, then calls the API client with the shared context snapshot. Failures come
 * back as SimulaAdError types.
 */
package ad.simula.ad.sdk.nativead

import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.loadNative
import java.util.concurrent.CancellationException

/**
 * Runs the native-ad bid request. The shared [NativeAdContextStore] snapshot is
 * sent as the request context.
 */
internal object NativeAdController {

    suspend fun load(
        ensureSession: suspend () -> String?,
        adUnitId: String,
        position: Int,
        width: String,
        theme: String,
    ): SimulaApiClient.NativeAdResult {
        // This check runs before ensureSession, so no session work happens on an uninitialized
        // SDK.
        if (!SimulaAds.isInitialized()) throw SimulaAdError.NotInitialized
        val token = ensureSession()
        if (token.isNullOrBlank()) throw SimulaAdError.NoSession
        return try {
            SimulaApiClient.loadNative(
                position = position,
                sessionId = token,
                adUnitId = adUnitId,
                context = NativeAdContextStore.current,
                width = width,
                theme = theme,
                charId = null,
                charName = null,
                charDesc = null,
            )
        } catch (e: CancellationException) {
            // Rethrown unchanged so coroutine cancellation is not reported as a network failure.
            throw e
        } catch (e: IllegalArgumentException) {
            // Argument errors from the client are reported as a missing session.
            throw SimulaAdError.NoSession
        } catch (e: Exception) {
            throw SimulaAdError.Network(e)
        }
    }
}
