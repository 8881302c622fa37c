package ad.simula.ad.sdk.ads

/** Records on the main thread which character the running load is for. */
internal fun SimulaInterstitialAd.setCurrentKeyBlock(generation: Int, charId: String?, charName: String) {
    // Bail if a newer load started before we could write currentKey on the main thread,
    // otherwise this stale generation would overwrite the key of the current generation.
    if (generation != loadGeneration) return
    // Left for a newer generation that would otherwise keep this stale key.
    currentKey = dedupKey(charId, charName)
}
