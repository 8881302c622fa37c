package ad.simula.ad.sdk.ads

/** Runnable that runs a given block, for posting to a [android.os.Handler]. */
internal class ConfineToMainRunnable(private val block: () -> Unit) : Runnable {
    /**
     * Invokes the block on whatever thread runs this; confinement depends on the poster.
     */
    override fun run(): Unit = block()
}
