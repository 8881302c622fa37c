@file:OptIn(androidx.compose.ui.InternalComposeUiApi::class)

package ad.simula.example

import ad.simula.ad.sdk.stubserver.StandInAdServer
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.compose.HeadlessComposeHost
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays Android's part for the example under Robolectric: starts the stand-in server and the example, starts
 * each SDK activity the SDK asks for, lets time pass, presses Back or taps where a person would, and writes a
 * PNG of each screen to target/example/. Run with `mvn -B test -Pexample`; not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleLauncher {
    /**
     * Created up front so that writing a screenshot never fails on a missing directory.
     */
    private val out = File("target/example").apply { mkdirs() }

    @Test
    fun run() = StandInAdServer(File("stubs/server/sample-ads.json").readText()).use { server ->
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra("apiKey", "example-key").putExtra("baseUrl", server.baseUrl)
        val app = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
        // Two rounds: first the interstitial, then the rewarded ad that the example loads once the
        // interstitial closes.
        repeat(2) { step ->
            val started = waitForSdkActivity(app.get())
            // The SDK's intent is replayed into an activity built here, because a started activity
            // is only recorded under Robolectric, not created.
            val screen = Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup()
            passTime(3_000)
            shot(screen.get(), if (step == 0) "interstitial" else "rewarded")
            tap(screen.get(), 40f, 20f) // the store badge, shown from half the gate
            passTime(3_500) // past the close gate
            @Suppress("DEPRECATION") screen.get().onBackPressed()
            // Tearing down the ad screen and resuming the app stands in for returning from the ad.
            screen.pause().stop().destroy()
            app.resume()
            passTime(500)
        }
        passTime(3_000)
        shot(app.get(), "app-native-and-invitation")
        tap(app.get(), 152f, 80f) // the invitation's CTA
        passTime(2_000)
        shot(app.get(), "minigame")
        @Suppress("DEPRECATION") app.get().onBackPressed()
        passTime(2_000)
        println("[example] the stand-in server received:")
        server.received.forEach { println("[server] ${it.method} ${it.path}${it.query?.let { q -> "?$q" } ?: ""} ${it.body.take(160)}") }
    }

    private fun waitForSdkActivity(app: Activity): Intent {
        // Up to 500 polls 16 ms apart, about 8 s of main-looper time, before giving up.
        repeat(500) {
            // Each poll takes an intent off the queue; intents for non-SDK classes are dropped
            // without ending the wait.
            shadowOf(app.application).nextStartedActivity?.takeIf { it.component?.className?.startsWith("ad.simula.ad.sdk") == true }?.let { return it }
            passTime(16)
        }
        error("the SDK started no activity")
    }

    /**
     * Time passes in slices of at most 50 ms: 120 ms runs as 50, 50 and 20.
     */
    private fun passTime(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            Thread.sleep(5) // lets the SDK's background requests come back
            left -= 50
        }
    }

    /**
     * The cast throws unless the content view's first child carries a HeadlessComposeHost as its
     * tag.
     */
    private fun host(activity: Activity) = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).tag as HeadlessComposeHost

    private fun shot(activity: Activity, name: String) {
        File(out, "$name.png").writeBytes(host(activity).png())
        println("[example] wrote target/example/$name.png")
    }

    private fun tap(activity: Activity, x: Float, y: Float) {
        // A press followed by a release at the same point makes a click.
        host(activity).scene.sendPointerEvent(PointerEventType.Press, Offset(x, y))
        host(activity).scene.sendPointerEvent(PointerEventType.Release, Offset(x, y))
    }
}
