package ad.simula.ad.sdk.ads

/** Callbacks for an interstitial. */
interface InterstitialCallbacks {
    /** Called when the interstitial is displayed. */
    fun onDisplayed()

    /** Called when the interstitial is clicked. */
    fun onClicked()

    /** Called when the interstitial is closed. */
    fun onClosed()
}
