/*
 * Asks the server for a mini-game, sending the session, the screen size in dp and an optional
 * character and chat history. It then shows the returned page in a black full-width panel. The
 * panel grows to the screen height on first show and snaps to later height changes. A 24 dp handle
 * on top moves it through a shared scroll position. System bars are hidden for as long as the
 * composable stays in composition. Nothing is drawn until the game's page string has arrived.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.model.CharacterData
import ad.simula.ad.sdk.model.Message
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.getMinigame
import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch

/**
 * Opens the mini-game of [gameType] full screen: the game page in a web view that keeps same-host
 * links inside, with the system bars hidden while it shows. It rises to the screen's height, and a
 * drag on its top edge moves it; released far enough down it closes. No game closes it at once.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SimulaMiniGame(
    gameType: String,
    onClose: () -> Unit,
    character: CharacterData? = null,
    messages: List<Message>? = null,
) {
    val context = LocalContext.current
    val view = LocalView.current
    val metrics = context.resources.displayMetrics
    // Screen height in dp; for example, 2400 px at density 3.0 gives 800. It is both the panel's
    // target height and the base of the close threshold.
    val screenHeightDp = metrics.heightPixels / metrics.density
    // Keyed on gameType, so switching games resets this to null and removes the old page until the
    // new fetch ends.
    val gameUrl = remember(gameType) { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    // Panel height in dp. It starts at 0 so the first show can animate up from nothing.
    val height = remember { Animatable(0f) }
    // Drag position in dp. Only negative values move the panel, because its negation is clamped at
    // zero below.
    val scrollPosition = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    // Reruns when gameType changes. delegateChar is true only when no character was passed, and
    // the character fields are then all null.
    LaunchedEffect(gameType) {
        val session = SimulaAds.store.ensureSession()
        // Without a session no request is made, and game stays null.
        val game = session?.let {
            // Any exception from the request becomes null, so it takes the same close path as a
            // missing game.
            runCatching {
                SimulaApiClient.getMinigame(
                    gameType = gameType,
                    sessionId = it,
                    currencyMode = false,
                    screenWidth = (metrics.widthPixels / metrics.density).toInt(),
                    screenHeight = screenHeightDp.toInt(),
                    charId = character?.id,
                    charName = character?.name,
                    charImage = character?.imageUrl,
                    charDesc = character?.description,
                    messages = messages,
                    delegateChar = character == null,
                    menuId = null,
                )
            }.getOrNull()
        }
        // A null game or an empty minigameId calls onClose and leaves gameUrl null, so the panel
        // never appears.
        if (game == null || game.minigameId.isEmpty()) return@LaunchedEffect onClose()
        gameUrl.value = game.htmlString
    }
    // The first run, with height still 0, animates; a later screen-height change, such as a
    // rotation, snaps instead.
    LaunchedEffect(screenHeightDp) {
        if (height.value == 0f) animateHeight(height, screenHeightDp) else snapHeight(height, screenHeightDp)
    }
    // Runs once per entry into composition. The value returned by GameWebSystemBarsEffect serves
    // as this effect's dispose handler.
    DisposableEffect(Unit) {
        // A context that is not itself an Activity gives no window, so the bars are left as they
        // are.
        val window = (context as? Activity)?.window
        window?.let { WindowCompat.getInsetsController(it, view).hide(WindowInsetsCompat.Type.systemBars()) }
        GameWebSystemBarsEffect(window, view)
    }

    // Returns before any layout while the URL is still null.
    val url = gameUrl.value ?: return
    // For example, a scrollPosition of -100 pushes the panel 100 dp down, while +50 leaves it in
    // place.
    Box(
        Modifier.fillMaxWidth().height(height.value.dp).offset(y = (-scrollPosition.value).coerceAtLeast(0f).dp)
            .background(Color.Black),
    ) {
        // The factory runs once each time this view enters composition. A new game type first
        // clears the URL, which removes this view, so a fresh one is built for the new game.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    // The client's load callback clears the loading label; the web view is
                    // destroyed in onRelease when it leaves composition.
                    webViewClient = ContentWebViewClient({ loading.value = false }, url, ctx)
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize().padding(top = 24.dp),
            onRelease = { it.destroy() },
        )
        // The label is drawn over the web view until the client reports the page loaded.
        if (loading.value) Text("Loading\u2026", color = Color.White, modifier = Modifier.align(Alignment.Center))
        // The top edge: dragging it moves the game; released past a quarter of the screen it closes.
        Box(
            Modifier.fillMaxWidth().height(24.dp).background(Color(0xFF374151)).draggable(
                state = rememberDraggableState { delta ->
                    scope.launch { snapScrollBy(scrollPosition, delta / metrics.density) }
                },
                orientation = Orientation.Vertical,
                onDragStarted = { stopScrollPosition(scrollPosition) },
                onDragStopped = {
                    val closing = -scrollPosition.value > screenHeightDp / 4
                    animateToSnapTarget(scrollPosition, if (closing) -screenHeightDp else 0f)
                    if (closing) onClose()
                },
            ),
        )
    }
}
