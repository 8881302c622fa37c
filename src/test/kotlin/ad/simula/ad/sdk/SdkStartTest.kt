/*
 * Checks the SDK's process-wide state before and after SimulaAds.initialize, and how telemetry
 * flushes handle server statuses. Method order matters because the SDK state persists across
 * tests. The first test must see it unstarted, and the second relies on the server's statusFor
 * overrides to force each outcome.
 */
package ad.simula.ad.sdk

import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.ads.SimulaInterstitialAd
import ad.simula.ad.sdk.telemetry.Telemetry
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the not-started case runs before any start
class SdkStartTest {
    private val server = sampleServer()

    @After
    fun stop() = server.close()

    @Test
    fun noSessionBeforeTheStartThenAStableOne() {
        // Before initialize there is no session, so a load must fail locally with NoSession.
        assertNull(SimulaAds.store.ensureSession())
        val errors = mutableListOf<SimulaAdError>()
        SimulaInterstitialAd("interstitial-demo").apply {
            listener = object : SimulaInterstitialAd.Listener {
                override fun onAdLoaded(ad: SimulaInterstitialAd) {}
                override fun onAdFailedToLoad(ad: SimulaInterstitialAd, error: SimulaAdError) { errors += error }
            }
        }.load("Ava")
        waitFor { errors.isNotEmpty() }
        assertEquals(listOf(SimulaAdError.NoSession), errors)
        // The failed load sent nothing, not even telemetry.
        assertTrue(server.received.isEmpty())
        startSdk(server)
        val session = SimulaAds.store.ensureSession()
        assertNotNull(session)
        // Once started, repeated calls keep returning the same session.
        assertEquals(session, SimulaAds.store.ensureSession())
    }

    @Test
    fun telemetryIsAcceptedRetriedOrDroppedByStatus() = runBlocking {
        startSdk(server, key = "tele-key")
        // Events queued by the start itself are sent first, so each count below starts from zero.
        waitFor { Telemetry.pendingCount() == 0 }
        server.statusFor["/telemetry/events"] = 429
        Telemetry.recordLifecycle("load_success", "interstitial", "u1", "imp-1", loadMs = 12)
        Telemetry.flush()
        // A 429 leaves the event pending for a later flush.
        assertEquals(1, Telemetry.pendingCount())

        server.statusFor.clear()
        Telemetry.flush()
        assertEquals(0, Telemetry.pendingCount())
        val sent = server.received.last { it.path == "/telemetry/events" }
        assertEquals("Bearer tele-key", sent.headers["Authorization"])
        // The host app id is Robolectric's default package name.
        assertTrue(sent.body, sent.body.contains(""""hostAppId":"org.robolectric.default"""") && sent.body.contains(""""loadMs":12"""))

        server.statusFor["/telemetry/events"] = 400
        Telemetry.recordError("interstitial:load", "IOException", "boom", where = "test")
        Telemetry.flush()
        // A 400 drops the event rather than keeping it.
        assertEquals(0, Telemetry.pendingCount())
    }
}
