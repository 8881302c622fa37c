package ad.simula.ad.sdk.minigame

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps one spare WebView so a creative does not pay for the WebView's start when it shows. */
internal object WebViewPool {
    /**
     * At most one spare is kept.
     */
    private var spare: WebView? = null

    /** Builds the spare on the main thread, where WebViews must be made. */
    fun prewarm(context: Context) {
        // Posting to the main looper lets prewarm be called from any thread.
        Handler(Looper.getMainLooper()).post {
            // The application context keeps the spare from holding an Activity; the null check
            // inside the post makes repeated prewarms build only one.
            if (spare == null) spare = WebView(MutableContextWrapper(context.applicationContext))
        }
    }

    /** The spare when there is one, else a new WebView, with JavaScript on and [client] set. */
    @SuppressLint("SetJavaScriptEnabled")
    fun acquire(context: Context, client: WebViewClient): WebView {
        val webView = spare?.also {
            // The spare is cleared before it is handed out, so no two callers receive the same
            // WebView.
            spare = null
            (it.context as? MutableContextWrapper)?.baseContext = context
        } ?: WebView(MutableContextWrapper(context))
        // Reapplied on every acquire, for the spare and for a new WebView alike.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = client
        return webView
    }

    /** Blanks the WebView and keeps it as the spare, or destroys it when one is kept already. */
    fun release(webView: WebView) {
        webView.stopLoading()
        // The old client is replaced before blanking, so it gets no callbacks from the about:blank
        // load.
        webView.webViewClient = WebViewClient()
        webView.loadUrl("about:blank")
        if (spare == null) {
            (webView.context as? MutableContextWrapper)?.baseContext = webView.context.applicationContext
            // The base context was reset to the application context above, so the kept spare does
            // not keep the caller's context alive.
            spare = webView
        } else {
            webView.destroy()
        }
    }
}
