/*
 * Shows a small info button that opens a panel of choices. AdInfoReportOverlay turns those choices
 * into coroutines on simulaScope that report the impression or record interest, using the API key.
 * These coroutines are not awaited. AdInfoPanel holds only its open/closed state and hands each
 * choice to its callbacks, so it works without any network. Every item closes the panel after
 * firing.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.core.simulaScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** The full-screen ads' info button: report the ad or record interest in it. */
@Composable
internal fun AdInfoReportOverlay(impressionId: String, apiKey: String, offsetForCloseBar: Boolean) {
    // The launches are not awaited, so the panel closes at once whatever the request's outcome.
    AdInfoPanel(
        offsetForCloseBar = offsetForCloseBar,
        onReport = { flag -> simulaScope.launch { reportAdFromAdInfoOverlay(impressionId, flag, apiKey) } },
        onInterest = { value -> simulaScope.launch { recordInterestFromAdInfoOverlay(impressionId, value, apiKey) } },
    )
}

/** An "i" button at the bottom-left that opens a panel of report flags and interest choices. */
@Composable
internal fun AdInfoPanel(offsetForCloseBar: Boolean, onReport: (String) -> Unit, onInterest: (Int) -> Unit) {
    // remember keeps the flag across recompositions, but the panel starts closed each time this
    // enters composition.
    val open = remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        // A bottom offset of 56dp lifts the button above a bottom-left close control; otherwise it
        // sits 8dp from the edge.
        val corner = Modifier.align(Alignment.BottomStart).padding(start = 8.dp, bottom = if (offsetForCloseBar) 56.dp else 8.dp)
        // The button and the panel share one corner, and only one of them is composed at a time.
        if (!open.value) {
            Box(
                corner.size(24.dp).background(Color(0x99000000), CircleShape).clickable { open.value = true },
                contentAlignment = Alignment.Center,
            ) { Text("i", color = Color.White, fontSize = 14.sp) }
        } else {
            Column(corner.background(Color.White, RoundedCornerShape(8.dp)).padding(8.dp)) {
                // Report always sends the single flag "inappropriate"; interest is sent as 1 or 0.
                PanelItem("Report ad") { onReport("inappropriate"); open.value = false }
                PanelItem("Interested") { onInterest(1); open.value = false }
                PanelItem("Not interested") { onInterest(0); open.value = false }
                PanelItem("Close") { open.value = false }
            }
        }
    }
}

@Composable
private fun PanelItem(label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area also counts as the tap target.
    Text(label, color = Color.Black, fontSize = 14.sp, modifier = Modifier.clickable(onClick = onClick).padding(8.dp))
}
