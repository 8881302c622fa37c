package ad.simula.ad.sdk.model

/** The experiment arm a served ad belongs to. */
data class Experiment(
    val experimentId: String? = null,
    val variantId: String? = null,
    val layer: String? = null,
)
