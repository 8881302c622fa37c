package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.SimulaAdSdkInfo
import ad.simula.ad.sdk.model.SimulaAdContext
import ad.simula.ad.sdk.nativead.NativeAdContextStore
import ad.simula.ad.sdk.network.ApiRewardVerifier
import ad.simula.ad.sdk.network.BASE_URL
import ad.simula.ad.sdk.network.DEFAULT_BASE_URL
import ad.simula.ad.sdk.network.RewardVerificationQueue
import ad.simula.ad.sdk.network.SharedPrefsVerificationStore
import ad.simula.ad.sdk.telemetry.ApiTelemetrySender
import ad.simula.ad.sdk.telemetry.Telemetry
import ad.simula.ad.sdk.telemetry.TelemetryContext
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

/** The SDK's start: the app calls [initialize] once with its context and API key. */
object SimulaAds {
    /**
     * Volatile so that threads other than the one that called initialize see the context once it
     * is set.
     */
    @Volatile
    private var context: Context? = null

    /** The host app's application context; set by [initialize]. */
    val appContext: Context
        get() = context ?: throw SimulaAdError.NotInitialized

    /** The app's API key; set by [initialize]. */
    @Volatile
    var apiKey: String = ""
        /**
         * Empty until initialize runs.
         */
        private set

    internal val store = SimulaSessionStore()

    /** The persisted reward verification queue; built by [initialize]. */
    internal lateinit var verificationQueue: RewardVerificationQueue
        /**
         * Reading this before initialize throws UninitializedPropertyAccessException.
         */
        private set

    /**
     * Starts the SDK. [baseUrl] is the ad server's address (default: the SDK's own). Pending reward
     * verifications are retried and telemetry starts sending.
     */
    fun initialize(context: Context, apiKey: String, baseUrl: String = DEFAULT_BASE_URL) {
        // Keeps the application context so this object holds no Activity; falls back to the given
        // context when that is null.
        val app = context.applicationContext ?: context
        // Trailing slashes are stripped, so an address given with or without one is stored the
        // same.
        BASE_URL = baseUrl.trimEnd('/')
        this.apiKey = apiKey
        // Written after the key, so once isInitialized is true the key and base URL are already
        // set.
        this.context = app
        Telemetry.start(
            ApiTelemetrySender(apiKey),
            TelemetryContext(
                sdkVersion = SimulaAdSdkInfo.VERSION,
                osVersion = Build.VERSION.RELEASE.orEmpty(),
                deviceModel = Build.MODEL.orEmpty(),
                hostAppId = app.packageName,
                devMode = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
            ),
        )
        // Each call to initialize replaces the queue, then retries whatever is pending.
        verificationQueue = RewardVerificationQueue(SharedPrefsVerificationStore(app), ApiRewardVerifier)
        verificationQueue.trigger()
    }

    /**
     * True from the moment the context is stored, before telemetry and the queue are set up.
     */
    fun isInitialized(): Boolean = context != null

    /** The ad context carried into each native ad bid; null clears it. */
    fun setAdContext(adContext: SimulaAdContext?) = NativeAdContextStore.set(adContext)
}
