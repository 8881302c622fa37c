package ad.simula.ad.sdk.model

/**
 * How and when the close control is shown; every field has a default.
 */
data class CloseBehavior(
    val delaySeconds: Int = 0,
    val treatment: CloseTreatment = CloseTreatment.HIDDEN,
    val position: ClosePosition = ClosePosition.TOP_RIGHT,
    val progressBarColor: String = "#FFFFFF",
)
