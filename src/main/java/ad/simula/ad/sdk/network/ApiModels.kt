/*
 * Turns decoded API payloads into domain models and turns an ad context into a request body. Each
 * mapper is a nullable extension that yields null for a null input, except the close mapper, which
 * falls back to a default CloseBehavior. String enums are parsed through each type's from
 * function, and delay values are clamped before they reach the domain. Free-form custom context
 * values are converted recursively into JSON elements so the body can be serialized.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.AdBehavior
import ad.simula.ad.sdk.model.AdUnitType
import ad.simula.ad.sdk.model.AutoStoreRedirect
import ad.simula.ad.sdk.model.AutoStoreRedirectTrigger
import ad.simula.ad.sdk.model.CloseBehavior
import ad.simula.ad.sdk.model.ClosePosition
import ad.simula.ad.sdk.model.CloseTreatment
import ad.simula.ad.sdk.model.Creative
import ad.simula.ad.sdk.model.Experiment
import ad.simula.ad.sdk.model.MAX_CLOSE_DELAY_SECONDS
import ad.simula.ad.sdk.model.OverlayPosition
import ad.simula.ad.sdk.model.OverlayTiming
import ad.simula.ad.sdk.model.SimulaAdContext
import ad.simula.ad.sdk.model.SkOverlayConfig
import ad.simula.ad.sdk.model.StoreOpen
import ad.simula.ad.sdk.model.StorePrompt
import ad.simula.ad.sdk.model.StorePromptPlatform
import ad.simula.ad.sdk.model.validatedHexColor

import android.os.Build

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Builds [ApiDeviceCapabilities] from the running device's SDK metadata.
 */
internal fun currentDeviceCapabilities(): ApiDeviceCapabilities =
    ApiDeviceCapabilities(
        sdkVersion = Build.VERSION.RELEASE ?: "",
        androidSdkInt = Build.VERSION.SDK_INT,
        secureWebViewAvailable = Build.VERSION.SDK_INT >= 21,
        webMessagePortsAvailable = Build.VERSION.SDK_INT >= 23,
    )

/**
 * Nested parts map through their own converters, so close is always present while store prompt,
 * overlay and auto-redirect stay null when absent.
 */
internal fun ApiAdBehavior?.toDomain(): AdBehavior? =
    this?.let {
        AdBehavior(
            close = it.close.toDomain(),
            storeOpen = StoreOpen.from(it.storeOpen),
            storePrompt = it.storePrompt.toDomain(),
            skoverlay = it.skoverlay.toDomain(),
            autoStoreRedirect = it.autoStoreRedirect.toDomain(),
        )
    }

internal fun ApiCloseBehavior?.toDomain(): CloseBehavior =
    this?.let {
        // Delay is clamped to the range 0 to MAX_CLOSE_DELAY_SECONDS, so a sent value of -4
        // becomes 0 and anything above the maximum becomes the maximum.
        CloseBehavior(
            delaySeconds = it.delaySeconds.coerceIn(0, MAX_CLOSE_DELAY_SECONDS),
            treatment = CloseTreatment.from(it.treatment),
            position = ClosePosition.from(it.position),
            progressBarColor = validatedHexColor(it.progressBarColor),
        )
    } ?: CloseBehavior()

/**
 * Type and bundle URL pass through unchanged; only the ad unit type string is parsed.
 */
internal fun ApiCreative?.toDomain(): Creative? =
    this?.let {
        Creative(
            type = it.type,
            bundleUrl = it.bundleUrl,
            adUnitType = AdUnitType.from(it.adUnitType),
        )
    }

internal fun ApiExperiment?.toDomain(): Experiment? =
    this?.let {
        Experiment(
            experimentId = it.experimentId,
            variantId = it.variantId,
            layer = it.layer,
        )
    }

internal fun ApiStorePrompt?.toDomain(): StorePrompt? =
    this?.let {
        StorePrompt(
            enabled = it.enabled,
            trigger = it.trigger,
            position = ClosePosition.from(it.position),
            platform = StorePromptPlatform.from(it.platform),
        )
    }

/**
 * Overlay delay is only floored at zero, so -3 becomes 0 while large values pass through, unlike
 * the capped close delay.
 */
internal fun ApiSkOverlay?.toDomain(): SkOverlayConfig? =
    this?.let {
        SkOverlayConfig(
            enabled = it.enabled,
            timing = OverlayTiming.from(it.timing),
            delaySeconds = it.delaySeconds.coerceAtLeast(0),
            position = OverlayPosition.from(it.position),
            dismissible = it.dismissible,
        )
    }

internal fun ApiAutoStoreRedirect?.toDomain(): AutoStoreRedirect? =
    this?.let {
        AutoStoreRedirect(
            enabled = it.enabled,
            trigger = AutoStoreRedirectTrigger.from(it.trigger),
        )
    }

/**
 * Fields copy across one to one; custom context keeps its keys while each value becomes a
 * JsonElement, and a null map stays null.
 */
internal fun SimulaAdContext.toBody(): NativeContextBody =
    NativeContextBody(
        searchTerm = searchTerm,
        tags = tags,
        category = category,
        title = title,
        description = description,
        userProfile = userProfile,
        userEmail = userEmail,
        customContext = customContext?.mapValues { it.value.toJsonElement() },
        nsfw = nsfw,
    )

/**
 * Converts a loosely-typed Kotlin value (as carried inside
 * [SimulaAdContext.customContext]) into a [JsonElement] for transport to
 * the Simula API. Unknown types fall back to a string representation so
 * the request never fails to encode.
 */
private fun Any?.toJsonElement(): JsonElement = when (this) {
    // Checks run in order: maps become objects keyed by each key's toString, and arrays or
    // iterables become JSON arrays, recursing into every nested value; for example mapOf(1 to
    // listOf(true, null)) becomes {"1":[true,null]}, and a Char falls through to a string.
    null -> JsonNull
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> JsonObject(this.entries.associate { (k, v) -> k.toString() to v.toJsonElement() })
    is Array<*> -> JsonArray(this.map { it.toJsonElement() })
    is Iterable<*> -> JsonArray(this.map { it.toJsonElement() })
    else -> JsonPrimitive(this.toString())
}
