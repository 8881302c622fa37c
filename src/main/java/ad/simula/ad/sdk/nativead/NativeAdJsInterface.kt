package ad.simula.ad.sdk.nativead

import android.webkit.JavascriptInterface

/**
 * Message channel from the creative HTML back to the app. Forwards every posted
 * message to the wiring's dispatcher.
 */
internal class NativeAdJsInterface(private val wiring: NativeAdWiring) {
    /**
     * Called from the WebView's JavaScript, not the main thread; the handler must tolerate that.
     */
    @JavascriptInterface
    fun postMessage(json: String) {
        wiring.handleMessage(json)
    }
}
