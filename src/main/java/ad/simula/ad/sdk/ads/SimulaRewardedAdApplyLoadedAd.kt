/*
 * Commits a finished load result, dropping it when a newer load has started since.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.minigame.WebViewPool
import ad.simula.ad.sdk.network.SimulaApiClient
import android.os.SystemClock

internal fun SimulaRewardedAd.applyLoadedAd(
    generation: Int,
    session: String,
    ad: SimulaApiClient.RewardedInitResult,
) {
    if (generation != loadGeneration) return
    sessionId = session
    impressionId = ad.impressionId
    WebViewPool.prewarm(SimulaAds.appContext)
    // Uses elapsedRealtime, which ignores wall-clock changes, to stamp when the ad became ready.
    state = SimulaRewardedAd.State.Ready(ad, SystemClock.elapsedRealtime())
    listener?.onAdLoaded(this)
}
