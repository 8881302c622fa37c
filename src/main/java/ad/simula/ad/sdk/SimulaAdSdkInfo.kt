/*
 * Holds constant version and name strings identifying this SDK build.
 */
package ad.simula.ad.sdk

/** Static SDK identification. */
object SimulaAdSdkInfo {
    const val VERSION = "1.1.0"
    const val SDK_NAME = "simula-ad-sdk-kotlin"
}
