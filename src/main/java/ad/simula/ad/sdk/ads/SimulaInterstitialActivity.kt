/*
 * Shows an interstitial in its own activity. SimulaInterstitialAd.show stores an
 * InterstitialPresentation in the companion's field, then starts this activity, and onCreate reads
 * it. The screen renders the creative's HTML in a WebView with the creative bridge installed. It
 * runs the close gate timer only while resumed, and overlays the close control, an optional store
 * badge and the info button. Gate time and the displayed flag live on the presentation, so a
 * recreated activity continues from there. Closing clears the field, finishes, and calls onClosed
 * last.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.bridge.BridgeWebViewInstaller
import ad.simula.ad.sdk.bridge.androidCreativeBridge
import ad.simula.ad.sdk.core.simulaScope
import ad.simula.ad.sdk.model.CloseBehavior
import ad.simula.ad.sdk.model.ClosePosition
import ad.simula.ad.sdk.model.CloseTreatment
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.math.ceil
import kotlinx.coroutines.launch

/** Hosts the interstitial handed over by [SimulaInterstitialAd.show]. */
class SimulaInterstitialActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a stored presentation there is nothing to show, so the activity finishes
        // immediately.
        val shown = presentation ?: return finish()
        setContent {
            InterstitialScreen(shown) {
                // The field is cleared before onClosed, so if the app calls show from onClosed,
                // the new presentation it stores is not erased.
                presentation = null
                finish()
                shown.callbacks.onClosed()
            }
        }
    }

    internal companion object {
        /**
         * The field is volatile because show may write it on the caller's thread while onCreate
         * reads it on the main thread.
         */
        @Volatile
        var presentation: InterstitialPresentation? = null
    }
}

@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun InterstitialScreen(presentation: InterstitialPresentation, onClose: () -> Unit) {
    val ad = presentation.ad
    // A missing ad behaviour falls back to CloseBehavior's defaults.
    val close = ad.adBehavior?.close ?: CloseBehavior()
    val totalMs = close.delaySeconds * 1000L
    val showsBar = close.treatment == CloseTreatment.COUNTDOWN_CIRCLE || close.treatment == CloseTreatment.PROGRESS_BAR
    // The initial value comes from accumulated gate time, so a recreated screen past the gate
    // starts closable. A zero delay gives 0 ms, so the screen is closable at once.
    val closeEnabled = remember { mutableStateOf(presentation.accumulatedGateTimeMs >= totalMs) }
    val closeRemaining = remember {
        // Partial seconds round up: with totalMs 5000 and 3800 accumulated, 1200 ms remain, which
        // gives 2.
        mutableStateOf(ceil((totalMs - presentation.accumulatedGateTimeMs).coerceAtLeast(0L) / 1000.0).toInt())
    }
    val storePromptVisible = remember { mutableStateOf(false) }
    // With no gate, the progress starts full, so the bar or arc is drawn complete.
    val closeProgress = remember { Animatable(if (totalMs > 0) 0f else 1f) }
    val activity = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The bridge is made once per composition, and its lambda yields null if the context is not an
    // Activity.
    val bridge = remember { activity.applicationContext.androidCreativeBridge({ activity as? Activity }) {} }

    // The flag is set before the callback, so onDisplayed and impression tracking run once per
    // presentation, even across a recreated activity.
    LaunchedEffect(Unit) {
        if (!presentation.displayedReported) {
            presentation.displayedReported = true
            presentation.callbacks.onDisplayed()
            simulaScope.launch { trackCreativeImpression(ad, presentation) }
        }
    }
    LaunchedEffect(Unit) {
        // The gate only advances while the screen is resumed.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // repeatOnLifecycle cancels this block when the screen drops below resumed and
            // relaunches it on resume. The presentation and state objects passed in are what carry
            // over.
            runCloseTimer(showsBar, presentation, totalMs, closeProgress, close.treatment, closeEnabled, closeRemaining, storePromptVisible)
        }
    }
    // Back is always consumed, and before the gate opens it does nothing.
    BackHandler(enabled = true) {
        if (closeEnabled.value) onClose()
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The factory builds the WebView once. onRelease uninstalls the bridge and destroys the
        // view when it leaves composition.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = CreativeHtmlWebViewClient(
                        onAdClick = {
                            simulaScope.launch { trackCreativeClick(ad, presentation) }
                            presentation.callbacks.onClicked()
                        },
                        appContext = ctx.applicationContext,
                        destination = ad.destination.orEmpty(),
                    )
                    BridgeWebViewInstaller.install(this, bridge)
                    // There is no base URL, and a null renderedHtml loads an empty page.
                    loadDataWithBaseURL(null, ad.renderedHtml.orEmpty(), "text/html", "UTF-8", null)
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { webView ->
                BridgeWebViewInstaller.uninstall(webView)
                webView.destroy()
            },
        )
        // Because rewardGated is false, the label reads "Close in". Here rewardEarned means the
        // close gate has passed.
        AdCloseButton(
            treatment = close.treatment,
            position = close.position,
            progressBarColor = close.progressBarColor,
            rewardGated = false,
            rewardEarned = closeEnabled.value,
            secondsLeft = closeRemaining.value,
            progress = closeProgress.value,
            onClose = onClose,
        )
        val storePrompt = ad.adBehavior?.storePrompt
        // The badge needs the behaviour's prompt enabled and the timer's visibility flag, and it
        // disappears once closing is enabled.
        if (storePrompt != null && storePrompt.enabled && storePromptVisible.value && !closeEnabled.value) {
            StorePromptBadge(
                prompt = storePrompt,
                position = close.position,
                onClick = {
                    simulaScope.launch { trackCreativeClick(ad, presentation) }
                    presentation.callbacks.onClicked()
                    CreativeCtaRouter.open(activity.applicationContext, ad.trackingUrl, ad.destination.orEmpty(), ad.adBehavior.storeOpen)
                },
                edgePadding = 8.dp,
                closeOffset = 48.dp,
            )
        }
        AdInfoReportOverlay(
            impressionId = ad.impressionId,
            apiKey = presentation.apiKey,
            offsetForCloseBar = close.position == ClosePosition.BOTTOM_LEFT && !closeBarAtBottom(close.treatment, close.position),
        )
    }
}
