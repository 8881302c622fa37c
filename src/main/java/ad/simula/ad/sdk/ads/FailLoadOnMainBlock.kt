package ad.simula.ad.sdk.ads

/** Extracted from failLoadOnMain() */
internal fun SimulaInterstitialAd.failLoadOnMainBlock(generation: Int, error: SimulaAdError) {
    // Drops failures from superseded loads so they cannot fail a newer one.
    if (generation != loadGeneration) return
    failLoad(error)
}
