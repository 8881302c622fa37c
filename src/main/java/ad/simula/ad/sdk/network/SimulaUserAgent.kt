/*
 * Builds a user-agent string from the SDK version, Android release, default locale, device model,
 * build id and app package, and caches it after the first build call.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.SimulaAdSdkInfo
import android.content.Context
import android.os.Build
import java.util.Locale

internal object SimulaUserAgent {
    @Volatile
    var value: String? = null
        private set

    fun build(context: Context): String {
        value?.let { return it }

        val userAgent = compose(
            SimulaAdSdkInfo.VERSION,
            Build.VERSION.RELEASE.orEmpty(),
            currentLocale(),
            Build.MODEL.orEmpty(),
            Build.ID.orEmpty(),
            context.packageName,
        )

        value = userAgent
        return userAgent
    }

    private fun currentLocale(): String {
        val locale = Locale.getDefault()
        val language = locale.language.ifBlank { "und" }
        // With no country this returns only the language, such as en; with both it returns en_US;
        // an empty language becomes und.
        val country = locale.country.ifBlank { return language }

        return "${language}_$country"
    }

    /**
     * Values are inserted as given, so an empty one leaves a blank slot.
     */
    internal fun compose(
        sdkVersion: String,
        osVersion: String,
        locale: String,
        deviceModel: String,
        buildId: String,
        bundleId: String,
    ): String =
        "Simula-SDK/$sdkVersion (" +
            "Android $osVersion; " +
            "$locale; " +
            "$deviceModel; " +
            "Build/$buildId; " +
            "$bundleId)"
}
