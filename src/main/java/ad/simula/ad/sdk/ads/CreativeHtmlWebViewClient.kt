/*
 * Handles navigation in a creative's WebView. Navigations the user starts go to the click callback
 * and then CreativeCtaRouter, and are not loaded in place. When document-start injection is not
 * supported, it injects the bridge relay script as each page starts.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.bridge.BridgeWebViewInstaller
import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class CreativeHtmlWebViewClient(
    private val onAdClick: () -> Unit,
    private val appContext: Context,
    private val destination: String,
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Without document-start script support, inject the bridge relay script when each
        // non-`about:blank` page starts loading.
        if (!BridgeWebViewInstaller.documentStartSupported() &&
            url != "about:blank" &&
            view != null
        ) {
            view.evaluateJavascript(BridgeWebViewInstaller.relayScript, null)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?,
    ): Boolean {
        val targetUrl = request?.url?.toString() ?: return false
        // Navigations without a user gesture, such as redirects or scripted loads, stay in the
        // WebView and are not counted as clicks.
        if (!request.hasGesture()) return false
        onAdClick()
        CreativeCtaRouter.open(appContext, targetUrl, destination)
        return true
    }
}
