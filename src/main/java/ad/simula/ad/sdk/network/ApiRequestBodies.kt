/*
 * Payloads for the SDK's server routes, serialized with kotlinx.serialization. No property is
 * renamed, so each name is its JSON key. Character fields default to null wherever the caller may
 * have no character.
 */
package ad.simula.ad.sdk.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Request bodies of the server routes, as the loaders fill them. */
@Serializable
internal data class ApiDeviceCapabilities(
    val sdkVersion: String,
    val androidSdkInt: Int,
    val secureWebViewAvailable: Boolean,
    val webMessagePortsAvailable: Boolean,
)

/**
 * The ad-load body is the only one that carries device capabilities.
 */
@Serializable
internal data class AdLoadRequestBody(
    val adUnitId: String,
    val sessionId: String,
    val charId: String? = null,
    val charName: String? = null,
    val charImage: String? = null,
    val charDesc: String? = null,
    val deviceCapabilities: ApiDeviceCapabilities,
)

/**
 * Has the same character fields as the ad load, but no device capabilities.
 */
@Serializable
internal data class RewardedInitRequestBody(
    val adUnitId: String,
    val sessionId: String,
    val charId: String? = null,
    val charName: String? = null,
    val charImage: String? = null,
    val charDesc: String? = null,
)

/**
 * Optional targeting context. customContext takes any JSON value per key, and nsfw defaults to
 * false.
 */
@Serializable
internal data class NativeContextBody(
    val searchTerm: String? = null,
    val tags: List<String>? = null,
    val category: String? = null,
    val title: String? = null,
    val description: String? = null,
    val userProfile: String? = null,
    val userEmail: String? = null,
    val customContext: Map<String, JsonElement>? = null,
    val nsfw: Boolean = false,
)

/**
 * width is text, matching the whole-dp string that SimulaNativeAd passes.
 */
@Serializable
internal data class NativeAdRequestBody(
    val position: Int,
    val sessionId: String,
    val adUnitId: String,
    val context: NativeContextBody? = null,
    val width: String,
    val theme: String,
    val charId: String? = null,
    val charName: String? = null,
    val charDesc: String? = null,
)

/**
 * Wire form of one chat message with its role and content.
 */
@Serializable
internal data class MessageBody(val role: String, val content: String)

/**
 * Matches the arguments of getMinigame. SimulaMiniGame sets delegateChar only when it has no
 * character, and sends menuId as null.
 */
@Serializable
internal data class InitMinigameRequestBody(
    val gameType: String,
    val sessionId: String,
    val currencyMode: Boolean,
    val screenWidth: Int,
    val screenHeight: Int,
    val charId: String? = null,
    val charName: String? = null,
    val charImage: String? = null,
    val charDesc: String? = null,
    val messages: List<MessageBody>? = null,
    val delegateChar: Boolean,
    val menuId: String? = null,
)

/**
 * elapsedPlayTime is a Double, so it can hold fractional values.
 */
@Serializable
internal data class VerifyRewardRequestBody(
    val serveId: String,
    val rewardSessionId: String,
    val elapsedPlayTime: Double,
    val rewardedAdUnitID: String,
)

/**
 * Body naming a menu and the game picked from it.
 */
@Serializable
internal data class MenuGameClickBody(val menuId: String, val gameName: String)
