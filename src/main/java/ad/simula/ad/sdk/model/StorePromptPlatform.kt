/*
 * Resolves a raw platform string: only "ios" after normalization gives IOS, while null or anything
 * else gives ANDROID.
 */
package ad.simula.ad.sdk.model

internal enum class StorePromptPlatform {
    IOS,
    ANDROID;

    companion object {
        fun from(raw: String?): StorePromptPlatform =
            if (normalizeBehaviorToken(raw) == "ios") IOS else ANDROID
    }
}
