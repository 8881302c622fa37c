package ad.simula.ad.sdk.ads

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reports the failure on the main thread, unless a newer load has started meanwhile.
internal suspend fun SimulaRewardedAd.failLoadOnMain(
    generation: Int,
    error: SimulaAdError,
) {
    withContext(Dispatchers.Main) {
        // Read on the main thread, so the comparison sees the generation that callers on main have
        // set.
        if (generation != loadGeneration) return@withContext
        failLoad(error)
    }
}
