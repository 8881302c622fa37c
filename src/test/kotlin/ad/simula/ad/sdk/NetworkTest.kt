/*
 * Calls each SimulaApiClient route against the server from sampleServer with the SDK started, then
 * checks the parsed replies and the requests the server recorded. statusFor forces a status on one
 * path, which drives the failure cases. Some routes then throw with the status in the message, and
 * the native route throws IllegalArgumentException on a 401. An unfilled load returns a reply with
 * default values rather than failing, tracking calls return without throwing, and postTelemetry
 * hands back a status code.
 */
package ad.simula.ad.sdk

import ad.simula.ad.sdk.model.SimulaAdContext
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.getMinigame
import ad.simula.ad.sdk.network.loadAd
import ad.simula.ad.sdk.network.loadNative
import ad.simula.ad.sdk.network.loadRewarded
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each SimulaApiClient route against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = sampleServer().also { startSdk(it) }

    @After
    fun stop() = server.close()

    /**
     * Passes only when the block throws an exception whose message equals message exactly; a block
     * that returns normally fails with "no failure".
     */
    private fun failsWith(message: String, block: suspend () -> Unit) = runBlocking {
        try { block(); fail("no failure") } catch (e: Exception) { assertEquals(message, e.message) }
    }

    @Test
    fun loadsInterstitialsWithHeadersNoFillAndStatusErrors() = runBlocking {
        val ad = SimulaApiClient.loadAd("interstitial-demo", "s1", null, "Ava", null, null)
        assertTrue(ad.adInserted)
        assertEquals(4, ad.adBehavior?.close?.delaySeconds)
        val sent = server.received.first { it.path == "/load/interstitial" }
        assertEquals("POST", sent.method)
        assertTrue(sent.headers["User-agent"]!!.startsWith("Simula-SDK/1.1.0 (Android"))
        assertTrue(sent.body.contains("\"deviceCapabilities\""))
        // An unknown unit is not an error: the reply decodes with adInserted false.
        assertFalse(SimulaApiClient.loadAd("nope", "s1", null, "Ava", null, null).adInserted)
        server.statusFor["/load/interstitial"] = 503
        // A non-2xx status becomes an exception whose message carries the code.
        failsWith("HTTP error! status: 503") { SimulaApiClient.loadAd("interstitial-demo", "s1", null, "Ava", null, null) }
    }

    @Test
    fun loadsRewardedNativeAndMiniGames() = runBlocking {
        assertTrue(SimulaApiClient.loadRewarded("rewarded-demo", "s1", "c", "Ava", null, null).iframeUrl.startsWith(server.baseUrl))
        // A rewarded no-fill leaves iframeUrl at its empty default.
        assertEquals("", SimulaApiClient.loadRewarded("nope", "s1", "c", "Ava", null, null).iframeUrl)

        val context = SimulaAdContext(tags = listOf("pets"), customContext = mapOf("n" to mapOf("a" to listOf(1, null))))
        val native = SimulaApiClient.loadNative(2, "s1", "native-demo", context, "320", "dark", null, null, null)
        assertTrue(native.adInserted)
        // Nested maps and lists in customContext, including a null list element, reach the body as
        // plain JSON.
        assertTrue(server.received.last { it.path == "/load/native" }.body.contains(""""customContext":{"n":{"a":[1,null]}}"""))
        server.statusFor["/load/native"] = 401
        try {
            SimulaApiClient.loadNative(2, "s1", "native-demo", null, "320", "dark", null, null, null)
            fail("no failure")
        } catch (_: IllegalArgumentException) {}

        val game = SimulaApiClient.getMinigame("trivia", "s1", false, 320, 470, null, null, null, null, null, true, null)
        assertEquals("trivia", game.minigameId)
        val none = SimulaApiClient.getMinigame("unknown", "s1", false, 320, 470, null, null, null, null, null, true, null)
        // An unknown game yields empty strings rather than an exception.
        assertEquals(listOf("", "", ""), listOf(none.minigameId, none.urlHost, none.htmlString))
    }

    @Test
    fun verifiesRewardsWithoutTheKey() = runBlocking {
        val serve = SimulaApiClient.loadRewarded("rewarded-demo", "s1", "c", "Ava", null, null).impressionId!!
        // With 1.0 as the third argument the server refuses with 400. With 5.0 it returns a token
        // built from the serve id, and a repeat call reports verified with no token.
        failsWith("HTTP error! status: 400") { SimulaApiClient.verifyReward(serve, "s1", 1.0, "rewarded-demo") }
        assertEquals("token-$serve", SimulaApiClient.verifyReward(serve, "s1", 5.0, "rewarded-demo").token)
        val again = SimulaApiClient.verifyReward(serve, "s1", 5.0, "rewarded-demo")
        assertTrue(again.verified); assertNull(again.token)
        // The verify route is sent without an Authorization header.
        assertNull(server.received.last { it.path == "/minigames/verify-reward" }.headers["Authorization"])
    }

    @Test
    fun trackingSkipsBlankIdsSwallowsFailuresAndTelemetryReturnsTheStatus() = runBlocking {
        SimulaApiClient.trackImpression("", "k")
        SimulaApiClient.trackClick(" ", "k")
        // Blank and whitespace-only ids send no request at all.
        assertTrue(server.received.isEmpty())
        SimulaApiClient.recordInterest("imp-9", 1, "k")
        val interest = server.received.first()
        // Interest goes out as PATCH, with the value in the query string and the key as a bearer
        // token.
        assertEquals(listOf("PATCH", "/impressions/imp-9/interest", "interest=1", "Bearer k"),
            listOf(interest.method, interest.path, interest.query, interest.headers["Authorization"]))
        server.statusFor["/impressions/imp-9/seen"] = 500
        // A 500 on the impression route does not throw out of trackImpression.
        SimulaApiClient.trackImpression("imp-9", "k")
        SimulaApiClient.trackMenuGameClick("menu", "trivia", "k")
        assertEquals("""{"menuId":"menu","gameName":"trivia"}""", server.received.last { it.path == "/minigames/menu/track/click" }.body)

        server.statusFor["/telemetry/events"] = 429
        assertEquals(429, SimulaApiClient.postTelemetry("k", "{}"))
        server.close()
        // postTelemetry returns the status even when it is an error, and -1 once the server is
        // closed and no reply can come.
        assertEquals(-1, SimulaApiClient.postTelemetry("k", "{}"))
    }
}
