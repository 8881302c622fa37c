package ad.simula.ad.sdk.nativead

import ad.simula.ad.sdk.model.normalizeBehaviorToken
import org.json.JSONObject

/**
 * Dispatches the native creative's messages: `{"type": "click", "url": ...}` and
 * `{"type": "resize", "height": <css px>}`. Runs on the WebView's JavaScript thread.
 */
internal class NativeAdWiring(
    private val onClick: (url: String?) -> Unit,
    private val onContentHeight: (Int) -> Unit,
) {
    fun handleMessage(json: String) {
        // Input that is not JSON is dropped silently.
        val message = runCatching { JSONObject(json) }.getOrNull() ?: return
        // A blank url becomes null. A missing or negative height is dropped, so 0 is the smallest
        // height passed on. Unknown types are ignored.
        when (normalizeBehaviorToken(message.optString("type"))) {
            "click" -> onClick(message.optString("url").takeIf { it.isNotBlank() })
            "resize" -> message.optInt("height", -1).takeIf { it >= 0 }?.let(onContentHeight)
        }
    }
}
