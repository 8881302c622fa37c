/*
 * Shows a rewarded creative full screen in a WebView and decides when the viewer may close it and
 * whether the reward counts. The activity takes the presentation left in its companion field,
 * renders the composable, and on close queues verification, clears the field, finishes and then
 * notifies the callbacks. The composable works out the gate from accumulated play time and the
 * close delay, runs a timer only while resumed, and lets the creative bridge mark the reward
 * earned early. Display and impression reports are guarded by a flag on the presentation, so each
 * is sent at most once.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.bridge.BridgeWebViewInstaller
import ad.simula.ad.sdk.bridge.CreativeBridge
import ad.simula.ad.sdk.bridge.androidCreativeBridge
import ad.simula.ad.sdk.core.simulaScope
import ad.simula.ad.sdk.minigame.WebViewPool
import ad.simula.ad.sdk.model.AutoStoreRedirectTrigger
import ad.simula.ad.sdk.model.CloseBehavior
import ad.simula.ad.sdk.model.CloseTreatment
import ad.simula.ad.sdk.model.ClosePosition

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.launch

/** Hosts the rewarded ad handed over by [SimulaRewardedAd.show]. */
class SimulaRewardedActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no presentation handed over, for example after the process is recreated and the
        // static field starts out null, the activity finishes at once and shows nothing.
        val shown = presentation ?: return finish()
        setContent { RewardedMinigame(shown) { earned -> close(shown, earned) } }
    }

    /** Queues the earned reward's verification, then closes. */
    private fun close(shown: RewardedPresentation, earned: Boolean) {
        // Both the back handler and the close button call this, so a second call after finishing
        // is ignored.
        if (isFinishing) return
        // Verification is queued only when the caller passes true and the presentation itself is
        // marked earned. Milliseconds become seconds, so 12500 ms is sent as 12.5.
        if (earned && shown.rewardEarned) {
            SimulaAds.verificationQueue.queue(
                serveId = shown.impressionId,
                sessionId = shown.sessionId,
                elapsedPlayTime = shown.accumulatedPlayTimeMs / 1000.0,
                adUnitId = shown.adUnitId,
                onResult = shown.onVerified,
            )
        }
        // Clearing the field before finishing means a later launch without a new presentation
        // finishes immediately.
        presentation = null
        finish()
        shown.callbacks.onClosed()
    }

    internal companion object {
        /**
         * Volatile, so a presentation written on one thread is seen by onCreate on the main
         * thread.
         */
        @Volatile
        var presentation: RewardedPresentation? = null
    }
}

@Composable
private fun RewardedMinigame(presentation: RewardedPresentation, onFinish: (Boolean) -> Unit) {
    // A missing behavior or close config gives 0, which means the reward is not gated.
    val durationSeconds = presentation.adBehavior?.close?.delaySeconds ?: 0
    val gated = durationSeconds > 0
    // The reward counts as earned from the start if there is no gate, if it was already earned, or
    // if RewardGate says the stored play time is enough.
    val rewardEarned = remember {
        mutableStateOf(
            !gated || presentation.rewardEarned || RewardGate.isEarned(presentation.accumulatedPlayTimeMs, durationSeconds),
        )
    }
    val secondsLeft = remember {
        mutableStateOf(RewardGate.secondsLeft(presentation.accumulatedPlayTimeMs, durationSeconds))
    }
    val progress = remember {
        // Progress starts at the fraction already played, so a reopened ad continues where it left
        // off.
        Animatable(rewardCloseProgress(presentation.accumulatedPlayTimeMs, durationSeconds))
    }
    val close = presentation.adBehavior?.close
    val treatment = close?.treatment
    val showsCloseBar = treatment == CloseTreatment.COUNTDOWN_CIRCLE ||
        treatment == CloseTreatment.PROGRESS_BAR

    // Store prompt badge appears after half the gate.
    val storePrompt = presentation.adBehavior?.storePrompt
    // The badge shows from the start if half the gate is already played. A 30 s gate gives a 15000
    // ms threshold, and a 5 s gate gives 2500 ms.
    val promptVisible = remember {
        mutableStateOf(
            storePrompt != null && storePrompt.enabled && gated &&
                presentation.accumulatedPlayTimeMs >= durationSeconds * 1000L / 2,
        )
    }

    // Bridge + auto store redirect (playable end).
    val activity = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val autoStore = presentation.adBehavior?.autoStoreRedirect
    val autoFired = remember { mutableStateOf(false) }
    // The bridge is remembered, so one instance outlives recompositions. Its callback sets both
    // the presentation flag and the state, which also wakes the auto-redirect effect.
    val bridge = remember {
        activity.applicationContext.androidCreativeBridge({ activity as? Activity }) {
            presentation.rewardEarned = true
            rewardEarned.value = true
        }
    }
    if (autoStore?.enabled == true && autoStore.trigger == AutoStoreRedirectTrigger.PLAYABLE_END) {
        // The effect is keyed on the earned state, so it runs again when the state turns true.
        // autoFired keeps the store from opening twice.
        LaunchedEffect(rewardEarned.value) {
            if (rewardEarned.value) {
                fireAutoStoreRedirect(activity, presentation, autoFired)
            }
        }
    }

    LaunchedEffect(Unit) {
        // The flag lives on the presentation, so recomposition or a recreated activity does not
        // report the display again. A blank impression id skips tracking.
        if (!presentation.displayedReported) {
            presentation.displayedReported = true
            presentation.callbacks.onDisplayed()
            if (presentation.impressionId.isNotBlank()) {
                simulaScope.launch { TrackImpressionCoroutine(presentation)() }
            }
        }
    }

    LaunchedEffect(Unit) {
        if (!gated) {
            presentation.rewardEarned = true
            rewardEarned.value = true
        } else if (presentation.rewardEarned) {
            rewardEarned.value = true
        } else {
            // repeatOnLifecycle starts the timer loop on each resume and cancels it on pause, so
            // gate time only advances while the activity is resumed.
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                RewardedTimerLoop(
                    presentation,
                    showsCloseBar,
                    progress,
                    durationSeconds,
                    secondsLeft,
                    promptVisible,
                    rewardEarned,
                )(this)
            }
        }
    }

    // Back button: allowed only once the reward is earned.
    BackHandler(enabled = true) {
        // Back does nothing until the reward is earned, then it closes as earned.
        if (rewardEarned.value) onFinish(true)
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        // The WebView comes from the pool. On release the bridge is removed before the view goes
        // back to the pool, so a reused view does not keep this ad's bridge.
        AndroidView(
            factory = { ctx -> createRewardWebView(presentation, bridge, ctx) },
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical)),
            onRelease = { webView ->
                BridgeWebViewInstaller.uninstall(webView)
                WebViewPool.release(webView)
            },
        )

        val closeBehavior = close ?: CloseBehavior()

        // The close button always reports true. close() still checks presentation.rewardEarned
        // before it queues verification.
        AdCloseButton(
            treatment = closeBehavior.treatment,
            position = closeBehavior.position,
            progressBarColor = closeBehavior.progressBarColor,
            rewardGated = true,
            rewardEarned = rewardEarned.value,
            secondsLeft = secondsLeft.value,
            progress = progress.value,
            onClose = { onFinish(true) },
        )

        // The badge hides as soon as the reward is earned.
        if (storePrompt != null && storePrompt.enabled && promptVisible.value && !rewardEarned.value) {
            StorePromptBadge(
                prompt = storePrompt,
                position = closeBehavior.position,
                onClick = {
                    if (presentation.impressionId.isNotBlank()) {
                        // A click is tracked only with a non-blank impression id, and the CTA
                        // opens either way.
                        simulaScope.launch { TrackClickCoroutine(presentation)() }
                    }
                    CreativeCtaRouter.open(
                        activity.applicationContext,
                        presentation.trackingUrl,
                        presentation.destination,
                        storeOpen = presentation.adBehavior?.storeOpen,
                    )
                },
                edgePadding = 8.dp,
                closeOffset = 48.dp,
            )
        }

        // The overlay is offset only for a bottom-left close whose bar is not at the bottom.
        AdInfoReportOverlay(
            impressionId = presentation.impressionId,
            apiKey = presentation.apiKey,
            offsetForCloseBar = closeBehavior.position == ClosePosition.BOTTOM_LEFT &&
                !closeBarAtBottom(closeBehavior.treatment, closeBehavior.position),
        )
    }
}

private fun fireAutoStoreRedirect(
    context: Context,
    presentation: RewardedPresentation,
    autoClickFired: MutableState<Boolean>,
) {
    // The shared flag makes repeated calls a no-op after the first.
    if (autoClickFired.value) return
    autoClickFired.value = true
    CreativeCtaRouter.open(
        context.applicationContext,
        presentation.trackingUrl,
        presentation.destination,
        storeOpen = presentation.adBehavior?.storeOpen,
    )
}

/**
 * The result is the played fraction, clamped. 15000 ms of a 30 s gate gives 0.5, 45000 ms gives 1,
 * and a gate of 0 or less gives 1.
 */
internal fun rewardCloseProgress(accumulatedPlayTimeMs: Long, gateSeconds: Int): Float =
    if (gateSeconds > 0) {
        (accumulatedPlayTimeMs / (gateSeconds * 1000f)).coerceIn(0f, 1f)
    } else {
        1f
    }

private fun createRewardWebView(
    presentation: RewardedPresentation,
    bridge: CreativeBridge,
    context: Context,
): WebView {
    val creativeUrl = presentation.iframeUrl
    val html = presentation.renderedHtml
    // The client gets the creative URL even when inline HTML is loaded instead.
    return WebViewPool.acquire(context, RewardedWebViewClient(creativeUrl, context)).also { webView ->
        BridgeWebViewInstaller.install(webView, bridge)
        // Rendered HTML wins when it is not blank and is loaded with no base URL. Otherwise the
        // iframe URL is loaded directly.
        if (html.isNotBlank()) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        } else {
            webView.loadUrl(creativeUrl)
        }
    }
}
