package ad.simula.ad.sdk.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The SDK's own scope: one failing job does not cancel the others. */
internal val simulaScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
