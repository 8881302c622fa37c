/*
 * Loads one native ad for a unit, position and theme, sized to the slot's width, and shows its
 * creative in a web view. The creative's click and resize messages go through a JavaScript
 * interface and are posted to the main thread. A click records a click and opens the link, and a
 * resize sets the slot height. The impression is recorded when the viewability modifier fires.
 * Clicks, the impression, reports and interest all run on the SDK-wide scope, so these calls are
 * not cancelled when the slot leaves composition.
 */
package ad.simula.ad.sdk.nativead

import ad.simula.ad.sdk.ads.AdInfoPanel
import ad.simula.ad.sdk.ads.CreativeCtaRouter
import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.ads.recordInterestFromNativeAdInfoOverlay
import ad.simula.ad.sdk.ads.reportAdFromNativeAdInfoOverlay
import ad.simula.ad.sdk.core.simulaScope
import ad.simula.ad.sdk.network.SimulaApiClient
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.launch

/**
 * A native ad slot for the app's own screen: loads the unit's ad for [position], shows its creative,
 * counts the impression once it is viewable, and offers the report/interest overlay. Load failures
 * reach [onError].
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
@Composable
fun SimulaNativeAd(
    adUnitId: String,
    position: Int,
    modifier: Modifier = Modifier,
    theme: String = "light",
    onError: (NativeAdError) -> Unit = {},
) {
    val context = LocalContext.current
    // Keyed on the request inputs, so a new unit, position or theme drops the old ad until the new
    // load finishes.
    val loaded = remember(adUnitId, position, theme) { mutableStateOf<SimulaApiClient.NativeAdResult?>(null) }
    // Not keyed, so the last reported height carries over to a new ad until its creative sends its
    // own.
    val contentHeight = remember { mutableStateOf<Int?>(null) }
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // Slot width in whole dp as text; for example, 360.7 dp becomes "360".
        val width = maxWidth.value.toInt().toString()
        // Width is not a key, so resizing the slot after load does not reload the ad.
        LaunchedEffect(adUnitId, position, theme) {
            try {
                val ad = NativeAdController.load({ SimulaAds.store.ensureSession() }, adUnitId, position, width, theme)
                // A response without an inserted ad is reported as NoFill and never shown.
                if (ad.adInserted) loaded.value = ad else onError(NativeAdError.NoFill)
            } catch (e: SimulaAdError) {
                // Only SimulaAdError is caught and converted; other exceptions are not handled
                // here.
                onError(e.toNativeAdError())
            }
        }
        // Nothing else is composed until an ad is loaded.
        val ad = loaded.value ?: return@BoxWithConstraints
        val apiKey = SimulaAds.apiKey
        val main = remember { Handler(Looper.getMainLooper()) }
        // Rebuilt for each ad, so its callbacks capture that ad's impression id.
        val wiring = remember(ad) {
            NativeAdWiring(
                onClick = { url ->
                    main.post {
                        // The click is recorded on the SDK scope, while the link opens on the main
                        // thread inside this post.
                        simulaScope.launch { SimulaApiClient.trackClick(ad.impressionId, apiKey) }
                        CreativeCtaRouter.open(context, url, "")
                    }
                },
                onContentHeight = { height -> main.post { contentHeight.value = height } },
            )
        }
        // The slot is 250 dp tall until the creative reports a height, which is used directly as
        // dp.
        Box(
            Modifier.fillMaxWidth().height((contentHeight.value ?: 250).dp)
                .trackNativeAdViewability(enabled = ad.impressionId.isNotBlank()) {
                    // Viewability is tracked only when the ad has a non-blank impression id.
                    simulaScope.launch { SimulaApiClient.trackImpression(ad.impressionId, apiKey) }
                },
        ) {
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        settings.javaScriptEnabled = true
                        // Registered as SimulaNative, the name the creative's script posts
                        // through.
                        addJavascriptInterface(NativeAdJsInterface(wiring), "SimulaNative")
                        val html = ad.renderedHtml
                        // Rendered HTML wins; when it is null or blank, the iframe URL is loaded
                        // instead.
                        if (!html.isNullOrBlank()) loadDataWithBaseURL(null, html, "text/html", "UTF-8", null) else loadUrl(ad.iframeUrl.orEmpty())
                    }
                },
                modifier = Modifier.fillMaxSize(),
                onRelease = { it.destroy() },
            )
            // Drawn over the creative. Report and interest calls reuse this ad's impression id and
            // the SDK key.
            AdInfoPanel(
                offsetForCloseBar = false,
                onReport = { flag -> simulaScope.launch { reportAdFromNativeAdInfoOverlay(ad.impressionId, flag, apiKey) } },
                onInterest = { value -> simulaScope.launch { recordInterestFromNativeAdInfoOverlay(ad.impressionId, value, apiKey) } },
            )
        }
    }
}

/**
 * Maps each load error one-to-one, with no else branch, so a new SimulaAdError case must be added
 * here. Network details are not kept.
 */
internal fun SimulaAdError.toNativeAdError(): NativeAdError = when (this) {
    SimulaAdError.NotInitialized -> NativeAdError.NotInitialized
    SimulaAdError.NoSession -> NativeAdError.NoSession
    SimulaAdError.NoFill -> NativeAdError.NoFill
    is SimulaAdError.Network -> NativeAdError.Network
}
