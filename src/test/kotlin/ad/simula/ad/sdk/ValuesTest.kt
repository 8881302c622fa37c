/*
 * Plain JUnit checks, with no Robolectric runner, of pure value conversions. These cover API close
 * behaviour mapped to domain values, CSS colour and font strings, theme fallbacks, and the reward
 * gate arithmetic. Each assertion pins one rule with a concrete input.
 */
package ad.simula.ad.sdk

import ad.simula.ad.sdk.ads.RewardGate
import ad.simula.ad.sdk.model.CloseBehavior
import ad.simula.ad.sdk.model.CloseTreatment
import ad.simula.ad.sdk.model.MiniGameButtonTheme
import ad.simula.ad.sdk.model.MiniGameInterstitialTheme
import ad.simula.ad.sdk.model.MiniGameInvitationTheme
import ad.simula.ad.sdk.model.MiniGameTheme
import ad.simula.ad.sdk.model.resolve
import ad.simula.ad.sdk.network.ApiCloseBehavior
import ad.simula.ad.sdk.network.ApiSkOverlay
import ad.simula.ad.sdk.network.toDomain
import ad.simula.ad.sdk.util.ColorUtil
import ad.simula.ad.sdk.util.FontUtil
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The value rules the jobs rest on: behaviour mapping, colours, fonts, themes, the reward gate. */
class ValuesTest {
    @Test
    fun closeBehaviourIsClampedAndDefaulted() {
        // The delay is clamped to 0 to 45: 60 gives 45 and -3 gives 0.
        assertEquals(45, ApiCloseBehavior(delaySeconds = 60).toDomain().delaySeconds)
        assertEquals(0, ApiCloseBehavior(delaySeconds = -3).toDomain().delaySeconds)
        // An unknown treatment becomes HIDDEN. A colour without "#" gains it and is upper-cased.
        val odd = ApiCloseBehavior(treatment = "spinning-wheel", position = "bottom-left", progressBarColor = "abc123").toDomain()
        assertEquals(CloseTreatment.HIDDEN, odd.treatment)
        assertEquals("#ABC123", odd.progressBarColor)
        assertEquals(CloseBehavior(), (null as ApiCloseBehavior?).toDomain())
        // The overlay delay clamps negatives to 0 but keeps 90, so it has no 45 s ceiling.
        assertEquals(0, ApiSkOverlay(delaySeconds = -5).toDomain()!!.delaySeconds)
        assertEquals(90, ApiSkOverlay(delaySeconds = 90).toDomain()!!.delaySeconds)
    }

    @Test
    fun coloursAndFontsParseTheirCssForms() {
        assertEquals(Color.White, ColorUtil.parseColor("#fff"))
        assertEquals(Color(0xFF3B82F6), ColorUtil.parseColor("#3B82F6"))
        // Alpha 0.75 maps to 191 of 255.
        assertEquals(Color(255, 255, 255, 191), ColorUtil.parseColor("rgba(255, 255, 255, 0.75)"))
        assertEquals(Color.Transparent, ColorUtil.parseColor("transparent"))
        // Unparseable input falls back to white, not transparent.
        assertEquals(Color.White, ColorUtil.parseColor("not-a-colour"))
        assertNull(FontUtil.parseFont(" "))
        // The first generic family in the list wins. A list with no generic family, as below,
        // gives null.
        assertEquals(FontFamily.SansSerif, FontUtil.parseFont("Inter, system-ui, sans-serif"))
        assertEquals(FontFamily.Serif, FontUtil.parseFont("'Fancy Display', serif"))
        assertNull(FontUtil.parseFont("Fancy Display"))
    }

    @Test
    fun themesResolveWithTheirFallbacks() {
        val invitation = MiniGameInvitationTheme(textColor = "#000000", subTextColor = "#ff0000").resolve()
        assertEquals(Color.Black, invitation.titleTextColor)
        assertEquals(Color.Red, invitation.subTextColor)
        // With no decline colour set, it falls back to textColor (black), as the title does.
        assertEquals(Color.Black, invitation.declineTextColor)
        assertEquals("left" to 16, invitation.charImageAnchor to invitation.cornerRadius)
        // An empty pulsate colour falls back to the background colour.
        assertEquals(Color(0xFF22C55E), MiniGameButtonTheme(backgroundColor = "#22C55E", pulsateColor = "").resolve().pulsateColor)
        assertEquals(Color.Red, MiniGameButtonTheme(pulsateColor = "#f00").resolve().pulsateColor)
        assertEquals(Color(0xFF0B0B0F), MiniGameTheme().resolve().backgroundColor)
        assertEquals(24, MiniGameInterstitialTheme().resolve().titleFontSize)
    }

    @Test
    fun theRewardGateRoundsUpAndNeverGoesNegative() {
        // 5,000 − 3,800 leaves 1,200 ms, which rounds up to 2 s.
        assertEquals(2, RewardGate.secondsLeft(accumulatedPlayTimeMs = 3_800, gateSeconds = 5))
        assertEquals(0, RewardGate.secondsLeft(accumulatedPlayTimeMs = 9_000, gateSeconds = 5))
        // The gate is earned exactly at gateSeconds × 1,000 ms.
        assertFalse(RewardGate.isEarned(4_999, 5))
        assertTrue(RewardGate.isEarned(5_000, 5))
    }
}
