/*
 * Stores the character's dedup key, ignoring calls from a superseded load generation.
 */
package ad.simula.ad.sdk.ads

internal inline fun SimulaRewardedAd.applyCurrentKey(
    generation: Int,
    charId: String,
    charName: String,
) {
    if (generation != loadGeneration) return
    currentKey = dedupKey(charId, charName)
}
