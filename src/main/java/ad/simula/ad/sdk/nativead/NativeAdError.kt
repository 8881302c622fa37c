package ad.simula.ad.sdk.nativead

/** Failure modes of a native-ad bid. */
enum class NativeAdError {
    /** The SDK was not initialized. */
    NotInitialized,

    /** No session is available to attach to the bid. */
    NoSession,

    /** The bid returned no fill. */
    NoFill,

    /** A network / transport failure occurred. */
    Network,
}
