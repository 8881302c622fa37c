package ad.simula.ad.sdk.ads

/** The main-thread part of [SimulaInterstitialAd.failLoadOnMain]. */
internal fun SimulaInterstitialAd.failLoadOnMainBlock(generation: Int, error: SimulaAdError) {
    // Drops failures from superseded loads so they cannot fail a newer one.
    if (generation != loadGeneration) return
    failLoad(error)
}
