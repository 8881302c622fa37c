package ad.simula.ad.sdk.bridge

import android.annotation.SuppressLint
import android.webkit.WebView

/** Puts the [CreativeBridge] on a creative's WebView and relays the creative's window messages to it. */
object BridgeWebViewInstaller {
    /**
     * The global name the relay script calls; install and uninstall must use the same name.
     */
    private const val INTERFACE_NAME = "SimulaBridge"

    /** Forwards each `window.postMessage` of the page to the bridge; installs once per page. */
    val relayScript: String = """
        (function () {
          if (window.__simulaRelay) return;
          window.__simulaRelay = true;
          window.addEventListener('message', function (e) {
            try {
              $INTERFACE_NAME.postMessage(typeof e.data === 'string' ? e.data : JSON.stringify(e.data));
            } catch (_) {}
          });
        })();
    """.trimIndent()

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun install(webView: WebView, bridge: CreativeBridge) {
        // JavaScript must be on for the relay script and the interface to run.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(bridge, INTERFACE_NAME)
    }

    fun uninstall(webView: WebView) {
        // Only the interface is removed; JavaScript stays enabled on the web view.
        webView.removeJavascriptInterface(INTERFACE_NAME)
    }

    /**
     * False: no document-start script API is at hand without androidx.webkit, so the web view
     * clients inject [relayScript] when each page starts.
     */
    fun documentStartSupported(): Boolean = false
}
