/*
 * Keeps navigation on the target URL's host inside the WebView and hands links to other hosts to
 * an external ACTION_VIEW activity. When the bridge cannot inject at document start, it evaluates
 * the relay script at each page start, except for about:blank.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.bridge.BridgeWebViewInstaller

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class RewardedWebViewClient(
    private val targetUrl: String,
    private val context: Context
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        if (!BridgeWebViewInstaller.documentStartSupported() && url != "about:blank" && view != null) {
            view.evaluateJavascript(BridgeWebViewInstaller.relayScript, null)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL lets the WebView load normally.
        val url = request?.url?.toString() ?: return false
        if (url == targetUrl) {
            return false
        }

        val targetHost = Uri.parse(targetUrl).host
        val newHost = Uri.parse(url).host

        // Hosts are compared exactly, so a subdomain counts as a different host.
        return if (targetHost == newHost) {
            false // Stay inside the WebView
        } else {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            } catch (_: Exception) {
                false
            }
        }
    }
}
