/*
 * Wraps a lambda as a Runnable that invokes it when run.
 */
package ad.simula.ad.sdk.ads

internal class SimulaRewardedAdConfineToMainRunnable(
    private val block: () -> Unit,
) : Runnable {

    override fun run() {
        block()
    }
}
