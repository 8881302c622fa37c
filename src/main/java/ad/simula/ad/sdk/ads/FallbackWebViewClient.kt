package ad.simula.ad.sdk.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps same-host navigation in the WebView; opens links to other hosts in an external app. */
internal class FallbackWebViewClient(
    private val iframeUrl: String,
    private val ctx: Context,
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest?,
    ): Boolean {
        // A null request or URL leaves loading to the WebView.
        val target = request?.url?.toString() ?: return false
        // Compares hosts only, so scheme or port changes stay inline.
        if (Uri
                .parse(iframeUrl)
                .host == Uri.parse(target).host
        ) {
            return false // same host: let WebView navigate in-place
        }

        // Starts from the given context without FLAG_ACTIVITY_NEW_TASK, so a non-activity context
        // makes this throw and fall through.
        return try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target))
            ctx.startActivity(intent)
            true // we handled it; intentionally block WebView from navigating there
        } catch (_: Exception) {
            false // no app can handle this link; let the WebView load it
        }
    }
}
