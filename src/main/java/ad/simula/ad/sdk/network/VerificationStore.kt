/*
 * Declares loading and saving of a queue of PendingVerification entries as a whole list.
 */
package ad.simula.ad.sdk.network

internal interface VerificationStore {
    fun load(): List<PendingVerification>
    fun save(queue: List<PendingVerification>)
}
