package ad.simula.ad.sdk

import ad.simula.ad.sdk.ads.InterstitialCallbacks
import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaRewardedActivity
import ad.simula.ad.sdk.ads.SimulaRewardedAd
import ad.simula.ad.sdk.bridge.CreativeBridge
import ad.simula.ad.sdk.network.PendingVerification
import ad.simula.ad.sdk.network.RewardVerificationQueue
import ad.simula.ad.sdk.network.RewardVerifier
import ad.simula.ad.sdk.network.SharedPrefsVerificationStore
import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server, closed in stop, and
     * its own request log.
     */
    private val server = sampleServer()
    private val events = mutableListOf<String>()

    @After
    fun stop() = server.close()

    private fun rewarded(unit: String = "rewarded-demo") = SimulaRewardedAd(unit).also {
        it.listener = object : SimulaRewardedAd.Listener {
            override fun onAdLoaded(ad: SimulaRewardedAd) { events += "loaded" }
            override fun onAdFailedToLoad(ad: SimulaRewardedAd, error: SimulaAdError) { events += "failed $error" }
            // getOrNull turns a failed result into null, so a failure is recorded as "verified
            // null", the same as a success whose token is null.
            override fun onRewardVerified(ad: SimulaRewardedAd, result: Result<String?>) { events += "verified ${result.getOrNull()}" }
        }
    }

    private val callbacks = object : InterstitialCallbacks {
        override fun onDisplayed() { events += "displayed" }
        override fun onClicked() { events += "clicked" }
        override fun onClosed() { events += "closed" }
    }

    /**
     * The steps must run in this order. The SDK has to be started before load, and "loaded" must
     * have arrived before show. Robolectric only records the started intent, so the screen is
     * built from it by hand, then idled 100 ms so its composition can lay out.
     */
    private fun showScreen(): Pair<org.robolectric.android.controller.ActivityController<SimulaRewardedActivity>, SimulaRewardedAd> {
        startSdk(server)
        val ad = rewarded().also { it.load("c1", "Ava", "", "") }
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("loaded"), events)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad.show(host, callbacks)
        val controller = Robolectric.buildActivity(SimulaRewardedActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idle(100)
        return controller to ad
    }

    /**
     * nextStartedActivity consumes each intent it returns, so this drains every pending start and
     * keeps only the ACTION_VIEW ones. A first call therefore clears older intents.
     */
    private fun storeIntents(activity: Activity) = generateSequence { shadowOf(activity.application).nextStartedActivity }
        .filter { it.action == Intent.ACTION_VIEW }.toList()

    @Test
    fun aBlankIframeIsNoFill() {
        startSdk(server)
        rewarded("unknown-unit").load("c1", "Ava", "", "")
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("failed NoFill"), events)
    }

    @Test
    fun theGateCountsOnlyWhileResumedThenTheVerifiedRewardReachesTheListener() {
        val (controller, _) = showScreen()
        val screen = controller.get()
        // The impression is the /seen request. The gate timing below starts only once it is sent.
        waitFor("impression") { server.paths().any { it.endsWith("/seen") } }

        // 5 s gate: 2 s resumed, 10 s paused, Back and close do nothing.
        idle(2_000)
        controller.pause(); idle(10_000); controller.resume()
        @Suppress("DEPRECATION") screen.onBackPressed()
        // Only 2 s have counted, since the paused 10 s does not. The tap at the close button's
        // spot (top right; 1 px per dp) must leave the screen open.
        screen.tap(296f, 24f)
        assertFalse(screen.isFinishing)

        // From half the gate the store badge shows (top-left); its click is a click, not a second impression.
        idle(1_000)
        // Now 3 s have counted, more than half of 5 s, so the badge is visible and tappable.
        screen.tap(40f, 20f)
        waitFor("badge click") { server.paths().any { it.endsWith("/click") } }
        assertEquals(1, server.paths().count { it.endsWith("/seen") })

        // 3 s plus 2.5 s gives 5.5 s, which passes the 5 s gate, so this close tap finishes the
        // screen and starts verification.
        idle(2_500)
        screen.tap(296f, 24f)
        assertTrue(screen.isFinishing)
        waitFor("verification") { events.any { it.startsWith("verified") } }
        val verify = server.received.last { it.path == "/minigames/verify-reward" }
        // The server issues the first id of this fresh server, "rw-1", and answers with token
        // "token-rw-1", which the listener must receive.
        assertTrue(verify.body, verify.body.contains("\"rewardedAdUnitID\":\"rewarded-demo\""))
        assertTrue(events.containsAll(listOf("displayed", "closed", "verified token-rw-1")))
    }

    @Test
    fun theCreativesEndMessageEarnsTheRewardAndRedirectsToTheStoreOnce() {
        val (controller, _) = showScreen()
        val screen = controller.get()
        // Drained first so that the later call sees only intents caused by the bridge messages.
        storeIntents(screen)
        val bridge = shadowOf(screen.webView()).getJavascriptInterface("SimulaBridge") as CreativeBridge
        bridge.postMessage("""{"type":"playable_end"}""")
        // A duplicate end message must not open the store a second time; exactly one VIEW intent
        // is expected.
        bridge.postMessage("""{"type":"playable_end"}""")
        idle(100)
        assertEquals(listOf("https://store.example/game"), storeIntents(screen).map { it.dataString })
        // After the end message the reward is earned, so Back closes at once, with no gate left.
        @Suppress("DEPRECATION") screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theQueueKeepsTransientFailuresWithBackoffDropsPermanentOnesAndPersists() {
        val store = SharedPrefsVerificationStore(RuntimeEnvironment.getApplication())
        var now = 1_000L
        // Each verify call throws the next failure in order: first the 503, which is expected to
        // be retried, then the 400, which is expected to be dropped.
        val failures = ArrayDeque(listOf(Exception("HTTP error! status: 503"), Exception("HTTP error! status: 400")))
        val verifier = object : RewardVerifier {
            override suspend fun verify(serveId: String, sessionId: String, elapsedPlayTime: Double, adUnitId: String): String? =
                throw failures.removeFirst()
        }
        // The Unconfined scope runs queue work on the calling thread. The clock is the mutable
        // `now`, so backoff is driven by hand.
        val queue = RewardVerificationQueue(store, verifier, { now }, CoroutineScope(Dispatchers.Unconfined))
        val results = mutableListOf<Result<String?>>()
        queue.queue("s1", "session", 5.0, "unit") { results += it }
        waitFor { results.isNotEmpty() }
        // After the first attempt the callback has fired, yet the task stays stored with
        // retryCount 1.
        assertEquals(listOf(1), store.load().map(PendingVerification::retryCount))

        // A new queue on the same store still holds the task, and waits out its 5 s backoff.
        val reopened = RewardVerificationQueue(store, verifier, { now }, CoroutineScope(Dispatchers.Unconfined))
        // Only 4 s have passed of the 5 s backoff, so trigger must not call the verifier; one
        // failure is still left.
        now += 4_000; reopened.trigger()
        assertEquals(1, failures.size)
        // At 5 s the retry runs and gets the 400, and the task must then be removed from the
        // store.
        now += 1_000; reopened.trigger()
        waitFor { failures.isEmpty() }
        waitFor { store.load().isEmpty() }
        // The callback fired once only, from the first attempt. The permanent failure adds no
        // second result.
        assertNull(results.single().getOrNull())
    }
}
