/*
 * Sends the user to an ad's tracking URL with an ACTION_VIEW intent; destination and storeOpen are
 * ignored, and a null or blank URL does nothing.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.StoreOpen
import android.content.Context
import android.content.Intent
import android.net.Uri

object CreativeCtaRouter {
    /** Returns the tracking URL, or null when it is missing or blank. */
    internal fun targetUrl(trackingUrl: String?): String? {
        return trackingUrl?.takeIf { it.isNotBlank() }
    }

    fun open(
        context: Context,
        trackingUrl: String?,
        @Suppress("UNUSED_PARAMETER") destination: String,
        @Suppress("UNUSED_PARAMETER") storeOpen: StoreOpen? = null,
    ) {
        val target = targetUrl(trackingUrl) ?: return

        // Any failure while starting the activity, such as no app for the URL, is swallowed.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target)).apply {
                // The application context has no activity task, so the intent must start a new
                // one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.applicationContext.startActivity(intent)
        }
    }
}
