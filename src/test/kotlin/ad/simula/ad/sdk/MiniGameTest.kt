/*
 * Robolectric tests for the minigame invitation card, the game screen's WebView and the image
 * cache. The invitation test renders the card in a ComponentActivity, screenshots the Compose
 * host, and checks pixels and the order of its callbacks. The game tests call the WebView client
 * directly to see which links stay inside the game. The cache test serves a PNG, a GIF header and
 * junk bytes, then checks what each load yields and that a repeated load is served from memory.
 */
package ad.simula.ad.sdk

import ad.simula.ad.sdk.image.DecodedImage
import ad.simula.ad.sdk.image.ImageCache
import ad.simula.ad.sdk.minigame.SimulaMiniGame
import ad.simula.ad.sdk.minigame.SimulaMiniGameInvitation
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding
class MiniGameTest {
    /**
     * The SDK starts while the test instance is built, so every test begins with a running server
     * and a started SDK.
     */
    private val server = sampleServer().also { startSdk(it) }
    private val events = mutableListOf<String>()

    @After
    fun stop() = server.close()

    @Test
    fun theInvitationShowsItsTextsAndItsCtaAndCloseWork() {
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        screen.setContent {
            SimulaMiniGameInvitation(
                visible = true, title = "Play trivia", subText = "With Ava", ctaText = "Play",
                charImage = "${server.baseUrl}/files/missing.png",
                onClick = { events += "click" }, onClose = { events += "close" },
            )
        }
        // The broken image must have been requested before the screenshot is taken, or its
        // placeholder colour would not be drawn yet.
        waitFor("image request") { server.paths().any { it.endsWith("missing.png") } }
        idle(500)
        val shot = ImageIO.read(screen.composeHost().png().inputStream())
        assertEquals(0xFF6B7280.toInt(), shot.getRGB(68, 60)) // the failed image's placeholder
        assertTrue((130..210).any { x -> shot.getRGB(x, 36) == -1 }) // the white title
        screen.tap(152f, 80f)
        // A tap on the card calls onClose before onClick, so the card closes itself when its CTA
        // is used.
        assertEquals(listOf("close", "click"), events)
        screen.tap(292f, 20f)
        // The corner tap only closes the card: the list gains one close and no click.
        assertEquals(listOf("close", "click", "close"), events)
    }

    @Test
    fun aGameOpensItsUrlAndSendsOtherHostsOut() {
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        screen.setContent { SimulaMiniGame("trivia", onClose = { events += "close" }) }
        waitFor("game page") { runCatching { screen.webView() }.isSuccess }
        val url = "${server.baseUrl}/files/trivia.html"
        // The game's page is the file for its id on the SDK's server.
        assertEquals(url, shadowOf(screen.webView()).lastLoadedUrl)
        val client: WebViewClient = shadowOf(screen.webView()).webViewClient
        // A link on the game's own host stays in the WebView, shown by the false return. Another
        // host is handed to an ACTION_VIEW activity, and neither link closes the game.
        assertFalse(client.shouldOverrideUrlLoading(screen.webView(), gesture("${server.baseUrl}/files/level2.html")))
        assertTrue(client.shouldOverrideUrlLoading(screen.webView(), gesture("https://elsewhere.example/")))
        assertEquals("https://elsewhere.example/", shadowOf(screen.application).nextStartedActivity.dataString)
        assertTrue(events.isEmpty())
    }

    @Test
    fun noGameCloses() {
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        screen.setContent { SimulaMiniGame("unknown", onClose = { events += "close" }) }
        // The wait only ends if an unknown game id makes the screen call onClose.
        waitFor { events.isNotEmpty() }
    }

    @Test
    fun theImageCacheDecodesFlagsAnimationsFailsAndServesFromMemory() = runBlocking {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        server.files["a.png"] = png
        // A GIF header followed by zero bytes is enough for the cache to report Animated.
        server.files["a.gif"] = "GIF89a".toByteArray() + ByteArray(20)
        server.files["bad.png"] = "not an image".toByteArray()
        val context = RuntimeEnvironment.getApplication()
        val first = ImageCache.load(context, "${server.baseUrl}/files/a.png")
        assertTrue(first is DecodedImage.Static)
        // The same URL returns the identical object, and the next line shows the server saw one
        // request, so the second load came from memory.
        assertSame(first, ImageCache.load(context, "${server.baseUrl}/files/a.png"))
        assertEquals(1, server.paths().count { it == "/files/a.png" })
        assertTrue(ImageCache.load(context, "${server.baseUrl}/files/a.gif") is DecodedImage.Animated)
        // Undecodable bytes and a missing file both yield the shared Failed object rather than
        // throwing.
        assertSame(DecodedImage.Failed, ImageCache.load(context, "${server.baseUrl}/files/bad.png"))
        assertSame(DecodedImage.Failed, ImageCache.load(context, "${server.baseUrl}/files/none.png"))
    }
}
