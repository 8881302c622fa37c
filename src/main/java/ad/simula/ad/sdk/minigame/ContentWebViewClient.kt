/*
 * Reports when a page becomes visible and keeps navigation to the configured url's host inside the
 * WebView, while links to any other host go to an external viewer.
 */
package ad.simula.ad.sdk.minigame

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class ContentWebViewClient(
    private val onPageFinished: () -> Unit,
    private val url: String,
    private val ctx: Context
) : WebViewClient() {
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        // A blank page does not count as a finished page.
        if (url == "about:blank") return
        onPageFinished()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        request?.url?.toString()?.let { requestUrl ->
            if (requestUrl == url)
                return false

            // Hosts must match exactly, so a subdomain counts as another host.
            val originalHost = Uri.parse(url).host
            val requestHost = Uri.parse(requestUrl).host

            // Links to other hosts open outside the game; failures are ignored
            return if (originalHost != requestHost) {
                runCatching {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl)))
                }
                true
            } else false
        }
        // A null request or URL leaves loading to the WebView.
        return false
    }
}
