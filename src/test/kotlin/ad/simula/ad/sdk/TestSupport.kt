@file:OptIn(androidx.compose.ui.InternalComposeUiApi::class)

package ad.simula.ad.sdk

import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.stubserver.StandInAdServer
import android.app.Activity
import android.os.Looper
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.compose.HeadlessComposeHost
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The stand-in server with the sample ads file. */
fun sampleServer() = StandInAdServer(File("stubs/server/sample-ads.json").readText())

/** Starts the SDK against [server], as an app does. */
fun startSdk(server: StandInAdServer, key: String = "test-key") =
    SimulaAds.initialize(RuntimeEnvironment.getApplication(), key, server.baseUrl)

/** Lets [ms] of main-Looper time pass. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main Looper while background work (real threads, real HTTP) finishes. */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    // Ten seconds of wall-clock time before failing.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        idle(16) // a frame, so compositions that wait on layout go on
        // Gives background threads time to run.
        Thread.sleep(10)
    }
}

/**
 * Relies on setContent setting the host as the tag of the root it adds under content.
 */
fun Activity.composeHost(): HeadlessComposeHost =
    findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).tag as HeadlessComposeHost

/** A tap at ([x], [y]) in px (the test display is 1 px per dp). */
fun Activity.tap(x: Float, y: Float) {
    val scene = composeHost().scene
    // A press and release at the same point make one tap.
    scene.sendPointerEvent(PointerEventType.Press, Offset(x, y))
    scene.sendPointerEvent(PointerEventType.Release, Offset(x, y))
    // Runs work the tap posted to the main Looper.
    idle()
}

/** The first WebView under the activity's content. */
fun Activity.webView(): WebView = findWebView(findViewById<ViewGroup>(android.R.id.content)!!)

/**
 * Depth first; throws NoSuchElementException when no WebView is found.
 */
private fun findWebView(group: ViewGroup): WebView = (0 until group.childCount).map { group.getChildAt(it) }
    .firstNotNullOf { it as? WebView ?: (it as? ViewGroup)?.let(::findWebView) }

/** A user's tap on a link to [url] inside a web view. */
fun gesture(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    // True so the request reads as user-initiated.
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
