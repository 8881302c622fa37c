package ad.simula.ad.sdk.model

enum class AdUnitType {
    INTERSTITIAL,
    ;

    /**
     * The token is ignored, so parsing never fails or returns null.
     */
    companion object {
        /** Interstitial is the only creative unit type the SDK shows, whatever the token. */
        @Suppress("UNUSED_PARAMETER")
        fun from(raw: String?): AdUnitType = INTERSTITIAL
    }
}
