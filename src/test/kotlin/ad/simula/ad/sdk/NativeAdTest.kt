/*
 * Tests the native ad path. The controller tests check how a missing SDK, a missing session and
 * HTTP statuses map to SimulaAdError, and that the app's context is sent with the load. The
 * composable tests check that SimulaNativeAd renders the ad, sends a single viewable impression,
 * follows clicks from the page, and reports no fill. The last test checks ViewabilityDwell's enter
 * and exit thresholds. The letter prefixes fix the run order, so the uninitialised check in a_
 * runs before any test has started the SDK.
 */
package ad.simula.ad.sdk

import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.model.SimulaAdContext
import ad.simula.ad.sdk.nativead.NativeAdController
import ad.simula.ad.sdk.nativead.NativeAdError
import ad.simula.ad.sdk.nativead.SimulaNativeAd
import ad.simula.ad.sdk.nativead.ViewabilityDwell
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the not-started case runs before any start
class NativeAdTest {
    private val server = sampleServer()

    @After
    fun stop() = server.close()

    /**
     * Runs one load with the given session supplier and returns what it threw, or null when the
     * load succeeded.
     */
    private fun failure(session: String?) = runBlocking {
        runCatching { NativeAdController.load({ session }, "native-demo", 1, "320", "light") }.exceptionOrNull()
    }

    @Test
    fun a_controllerMapsEachFailureAndSendsTheAppsContext() = runBlocking {
        assertEquals(SimulaAdError.NotInitialized, failure("s1"))
        startSdk(server)
        assertEquals(SimulaAdError.NoSession, failure(null))
        SimulaAds.setAdContext(SimulaAdContext(searchTerm = "cats"))
        NativeAdController.load({ "s1" }, "native-demo", 1, "320", "light")
        // The context set through setAdContext is sent inside the native load's JSON body.
        assertTrue(server.received.last { it.path == "/load/native" }.body.contains(""""context":{"searchTerm":"cats""""))
        server.statusFor["/load/native"] = 401
        // A 401 maps to NoSession, and the next status, 500, maps to a Network error.
        assertEquals(SimulaAdError.NoSession, failure("s1"))
        server.statusFor["/load/native"] = 500
        assertTrue(failure("s1") is SimulaAdError.Network)
    }

    @Test
    fun b_theSlotShowsTheAdCountsOneViewableImpressionAndFollowsClicks() {
        startSdk(server)
        val errors = mutableListOf<NativeAdError>()
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        screen.setContent { SimulaNativeAd("native-demo", position = 1, onError = { errors += it }) }
        waitFor("web view") { runCatching { screen.webView() }.isSuccess }
        assertTrue(shadowOf(screen.webView()).lastLoadDataWithBaseURL.data.contains("Native ad"))
        idle(500)
        // Nothing has been tracked after 0.5 s, so the impression waits for a visible dwell; by
        // 1.5 s it has been sent.
        assertFalse(server.paths().any { it.endsWith("/seen") })
        idle(1_000)
        waitFor("impression") { server.paths().any { it.endsWith("/seen") } }
        idle(3_000); Thread.sleep(200)
        // Three more seconds on screen do not send a second impression.
        assertEquals(1, server.paths().count { it.endsWith("/seen") })

        val channel = shadowOf(screen.webView()).getJavascriptInterface("SimulaNative")
        // The page's click is simulated by calling postMessage on the SimulaNative JavaScript
        // interface through reflection, with the same JSON a page would post.
        channel.javaClass.getMethod("postMessage", String::class.java)
            .invoke(channel, """{"type":"click","url":"https://store.example/native"}""")
        idle()
        waitFor("click") { server.paths().any { it.endsWith("/click") } }
        val opened = shadowOf(screen.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://store.example/native", opened.action to opened.dataString)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun c_aNoFillCallsBack() {
        startSdk(server)
        val errors = mutableListOf<NativeAdError>()
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        screen.setContent { SimulaNativeAd("unknown-unit", position = 1, onError = { errors += it }) }
        // An unknown unit reaches onError exactly once, as NoFill.
        waitFor { errors.isNotEmpty() }
        assertEquals(listOf(NativeAdError.NoFill), errors)
    }

    @Test
    fun d_dwellNeedsTheEnterLevelButStaysUntilTheExitLevel() {
        // The exit level is 80% of enterFraction, which is 0.4 here, and the second argument of
        // sample is the clock in milliseconds.
        val dwell = ViewabilityDwell(enterFraction = 0.5f, minVisibleMillis = 1_000)
        assertFalse(dwell.sample(0.45f, 0))  // below the enter level: not viewable
        assertFalse(dwell.sample(0.5f, 100)) // enters; dwell starts
        assertFalse(dwell.sample(0.41f, 600)) // above 0.5 * 0.8: still viewable
        // The ad has been viewable from 100 ms to 1,100 ms, the full 1,000 ms dwell, even though
        // 0.41 is below the enter level.
        assertTrue(dwell.sample(0.41f, 1_100))
        assertFalse(dwell.sample(0.39f, 1_200)) // below the exit level: reset
        assertFalse(dwell.sample(0.45f, 1_300)) // must enter again
    }
}
