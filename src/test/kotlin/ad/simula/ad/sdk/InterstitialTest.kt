/*
 * Robolectric tests for the interstitial ad against the server from sampleServer. They cover
 * loading, including the no-fill and superseded cases, and the full-screen activity's close gate.
 * They also cover impression and click tracking and the report flow from the info overlay. Each
 * test starts the SDK on its own server, records listener and show callbacks as strings in events,
 * and polls with waitFor until the asynchronous work lands.
 */
package ad.simula.ad.sdk

import ad.simula.ad.sdk.ads.InterstitialCallbacks
import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaInterstitialActivity
import ad.simula.ad.sdk.ads.SimulaInterstitialAd
import android.app.Activity
import android.content.Intent
import android.webkit.WebViewClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    /**
     * Each test instance gets its own server, and stop closes that server after the test, so
     * recorded requests never carry over between tests.
     */
    private val server = sampleServer()
    private val events = mutableListOf<String>()

    @After
    fun stop() = server.close()

    private fun interstitial(unit: String = "interstitial-demo") = SimulaInterstitialAd(unit).also {
        it.listener = object : SimulaInterstitialAd.Listener {
            override fun onAdLoaded(ad: SimulaInterstitialAd) { events += "loaded" }
            override fun onAdFailedToLoad(ad: SimulaInterstitialAd, error: SimulaAdError) { events += "failed $error" }
        }
    }

    private val callbacks = object : InterstitialCallbacks {
        override fun onDisplayed() { events += "displayed" }
        override fun onClicked() { events += "clicked" }
        override fun onClosed() { events += "closed" }
    }

    @Test
    fun loadReportsReadyNoFillAndDropsSupersededLoads() {
        startSdk(server)
        interstitial().load("Ava").also { waitFor { events.isNotEmpty() } }
        assertEquals(listOf("loaded"), events)
        events.clear()
        // A unit the server does not know comes back through onAdFailedToLoad as NoFill, not as a
        // thrown error.
        interstitial("unknown-unit").load("Ava").also { waitFor { events.isNotEmpty() } }
        assertEquals(listOf("failed NoFill"), events)

        events.clear()
        val ad = interstitial()
        ad.load("Ava")
        ad.load("Bo") // supersedes the first: only one result comes back
        waitFor { events.isNotEmpty() }
        // The extra wait after the first result gives a superseded load time to report, so a stray
        // second loaded event would fail the assertion.
        Thread.sleep(300); idle()
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun showGatesCloseTracksOnceAndOpensTheCtaOnAGestureClick() {
        startSdk(server)
        val ad = interstitial().also { it.load("Ava"); waitFor { events.isNotEmpty() } }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.show(host, callbacks)
        // show only starts the activity through an Intent on the host. The test builds the
        // interstitial from that recorded Intent because Robolectric does not launch it by itself.
        val started = shadowOf(host).nextStartedActivity
        val controller = Robolectric.buildActivity(SimulaInterstitialActivity::class.java, started).setup()
        val screen = controller.get()
        idle(100)
        // The impression counts once the screen is shown and appears at the server as a request
        // ending in /seen.
        waitFor("impression") { server.paths().any { it.endsWith("/seen") } }
        assertTrue(events.contains("displayed"))

        // The 4 s gate: Back and the corner do nothing before it.
        @Suppress("DEPRECATION") screen.onBackPressed()
        screen.tap(296f, 24f)
        assertFalse(screen.isFinishing)

        // A gesture navigation is the click: tracked, reported, and the CTA opens.
        val webView = screen.webView()
        val client: WebViewClient = shadowOf(webView).webViewClient
        // Returning true means the client handled the navigation itself rather than loading it in
        // the WebView, here by tracking the click and firing an ACTION_VIEW Intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, gesture("https://store.example/app")))
        waitFor("click") { server.paths().any { it.endsWith("/click") } }
        val cta = shadowOf(screen.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, cta.action)
        assertEquals("https://store.example/app", cta.dataString)
        assertTrue(events.contains("clicked"))

        // Pausing stops the gate; after 4 s resumed it closes.
        controller.pause(); idle(10_000); controller.resume()
        assertFalse(screen.isFinishing)
        idle(4_500)
        screen.tap(296f, 24f)
        assertTrue(screen.isFinishing)
        assertEquals("closed", events.last())
        // Pausing and resuming must not send the impression a second time.
        assertEquals(1, server.paths().count { it.endsWith("/seen") })
    }

    @Test
    fun aReportFromTheInfoOverlayReachesTheServer() {
        startSdk(server)
        val ad = interstitial().also { it.load("Ava"); waitFor { events.isNotEmpty() } }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.show(host, callbacks)
        val screen = Robolectric.buildActivity(SimulaInterstitialActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        idle(100)
        val bottom = screen.resources.displayMetrics.heightPixels.toFloat()
        screen.tap(20f, bottom - 20f) // the "i" button
        idle(100)
        // Both taps are measured up from the bottom edge, so they follow whatever height the test
        // display has.
        screen.tap(30f, bottom - 8f - 8f - 4 * 35f + 17f) // "Report ad", the panel's first row
        waitFor("report") { server.received.any { it.path.endsWith("/report") } }
        val report = server.received.first { it.path.endsWith("/report") }
        // The report body carries only the flag, and the request is authorised with the SDK's key
        // as a bearer token.
        assertEquals("""{"flag":"inappropriate"}""", report.body)
        assertEquals("Bearer test-key", report.headers["Authorization"])
    }
}
