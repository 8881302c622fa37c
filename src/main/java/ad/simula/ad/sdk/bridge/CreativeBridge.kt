package ad.simula.ad.sdk.bridge

import ad.simula.ad.sdk.model.normalizeBehaviorToken
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * The creative's message channel into the SDK. The creative posts `{"type": "playable_end"}` when its
 * play reaches the end, which earns the reward.
 */
class CreativeBridge internal constructor(private val onPlayableEnd: () -> Unit) {
    /** Called from the WebView's JavaScript thread. */
    @JavascriptInterface
    fun postMessage(message: String) {
        // Malformed JSON gives a null type instead of throwing, so a bad post is ignored.
        val type = runCatching { JSONObject(message).optString("type") }.getOrNull()
        if (normalizeBehaviorToken(type) == "playable_end") onPlayableEnd()
    }
}

/** A bridge whose reward callback runs on the activity's UI thread (or the main thread without one). */
fun Context.androidCreativeBridge(activityProvider: () -> Activity?, onReward: () -> Unit): CreativeBridge =
    CreativeBridge {
        // Without an activity the reward is posted to the main looper, so onReward always runs on
        // the main thread.
        activityProvider()?.runOnUiThread(onReward) ?: Handler(mainLooper).post(onReward)
    }
