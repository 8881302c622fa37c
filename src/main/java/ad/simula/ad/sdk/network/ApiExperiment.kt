/*
 * Decodes experiment and variant ids plus layer from JSON; each field defaults to null when
 * missing.
 */
package ad.simula.ad.sdk.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ApiExperiment(
    @SerialName("experiment_id")
    val experimentId: String? = null,
    @SerialName("variant_id")
    val variantId: String? = null,
    val layer: String? = null,
)
