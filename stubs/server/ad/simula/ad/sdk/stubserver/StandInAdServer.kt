// Stand-in for the ad server, which cannot be had here: a small HTTP server (JDK com.sun.net.httpserver) on
// 127.0.0.1 that answers the routes the SDK calls from an ads file, and keeps what it was sent so a run can check it.
// Compiled for the tests and the example only, never into the SDK.
package ad.simula.ad.sdk.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The ads file is JSON: `interstitial`, `rewarded` and `native` map ad unit ids to the unit's ad (renderedHtml,
 * iframeUrl, trackingUrl, destination, adBehavior); `minigames` maps game types to `{"iframeUrl": ...}`. A `{{base}}`
 * in it becomes this server's address.
 */
class StandInAdServer(adsJson: String) : AutoCloseable {
    /** One request as it arrived. */
    data class Received(val method: String, val path: String, val query: String?, val headers: Map<String, String>, val body: String)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    private val ads = Json.parseToJsonElement(adsJson.replace("{{base}}", baseUrl)).jsonObject
    private val ids = AtomicInteger()
    private val rewardedServes = ConcurrentHashMap<String, String>()
    private val verified = ConcurrentHashMap.newKeySet<String>()

    /** Everything sent to the server, oldest first. */
    val received = CopyOnWriteArrayList<Received>()

    /** A status a path answers with instead of its own, e.g. `"/telemetry/events" to 429`. */
    val statusFor = ConcurrentHashMap<String, Int>()

    /** Bytes served as-is under `/files/<name>`. */
    val files = ConcurrentHashMap<String, ByteArray>()

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun paths(): List<String> = received.map { it.path }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod
        val body = exchange.requestBody.readBytes().decodeToString()
        if (path == "/events") return reply(exchange, 200, eventsJson())
        received += Received(method, path, exchange.requestURI.query, exchange.requestHeaders.mapValues { it.value.first() }, body)
        if (path.startsWith("/files/")) return reply(exchange, files[path.removePrefix("/files/")]?.let { 200 to it } ?: (404 to ByteArray(0)))
        statusFor[path]?.let { return reply(exchange, it, "{}") }
        val request = if (body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(body).jsonObject
        when (path) {
            "/load/interstitial" -> reply(exchange, 200, loadInterstitial(request))
            "/load/rewarded" -> reply(exchange, 200, loadRewarded(request))
            "/load/native" -> reply(exchange, 200, loadNative(request))
            "/minigames/init" -> reply(exchange, 200, initMinigame(request))
            "/minigames/verify-reward" -> verifyReward(exchange, request)
            else -> reply(exchange, 200, "{}")
        }
    }

    private fun unit(kind: String, request: JsonObject): JsonObject? =
        ads[kind]?.jsonObject?.get(request.string("adUnitId"))?.jsonObject

    private fun loadInterstitial(request: JsonObject): String {
        val ad = unit("interstitial", request) ?: return """{"adInserted":false}"""
        return JsonObject(ad + buildJsonObject {
            put("impressionId", "imp-${ids.incrementAndGet()}")
            put("adInserted", true)
            put("adUnitId", request.string("adUnitId"))
        }).toString()
    }

    private fun loadRewarded(request: JsonObject): String {
        val ad = unit("rewarded", request) ?: return """{"iframeUrl":""}"""
        val impressionId = "rw-${ids.incrementAndGet()}"
        rewardedServes[impressionId] = request.string("adUnitId")!!
        return JsonObject(ad + buildJsonObject { put("impressionId", impressionId) }).toString()
    }

    private fun loadNative(request: JsonObject): String {
        val ad = unit("native", request) ?: return """{"adInserted":false,"adResponse":{}}"""
        return buildJsonObject {
            put("impressionId", "nat-${ids.incrementAndGet()}")
            put("adInserted", true)
            put("adFormat", "native")
            put("adResponse", ad)
        }.toString()
    }

    private fun initMinigame(request: JsonObject): String {
        val game = ads["minigames"]?.jsonObject?.get(request.string("gameType"))?.jsonObject ?: return "{}"
        return buildJsonObject {
            put("adResponse", buildJsonObject {
                put("adId", request.string("gameType"))
                put("serveId", "game-${ids.incrementAndGet()}")
                put("iframeUrl", game.string("iframeUrl"))
            })
        }.toString()
    }

    /** 200 with a token once the serve's play time reaches its unit's close delay; 409 when verified already. */
    private fun verifyReward(exchange: HttpExchange, request: JsonObject) {
        val serveId = request.string("serveId").orEmpty()
        val unitId = rewardedServes[serveId] ?: return reply(exchange, 400, """{"error":"unknown serve"}""")
        if (serveId in verified) return reply(exchange, 409, """{"error":"already verified"}""")
        val delay = ads["rewarded"]?.jsonObject?.get(unitId)?.jsonObject?.get("adBehavior")?.jsonObject
            ?.get("close")?.jsonObject?.get("delaySeconds")?.jsonPrimitive?.int ?: 0
        val played = request["elapsedPlayTime"]?.jsonPrimitive?.double ?: 0.0
        if (played < delay) return reply(exchange, 400, """{"error":"play time too short"}""")
        verified += serveId
        reply(exchange, 200, """{"verified":true,"token":"token-$serveId"}""")
    }

    private fun eventsJson(): String = buildJsonArray {
        received.forEach { r ->
            add(buildJsonObject { put("method", r.method); put("path", r.path); put("query", r.query); put("body", r.body) })
        }
    }.toString()

    private fun JsonObject.string(key: String): String? = get(key)?.jsonPrimitive?.content

    private fun reply(exchange: HttpExchange, status: Int, body: String) = reply(exchange, status to body.toByteArray())

    private fun reply(exchange: HttpExchange, response: Pair<Int, ByteArray>) {
        exchange.sendResponseHeaders(response.first, if (response.second.isEmpty()) -1 else response.second.size.toLong())
        if (response.second.isNotEmpty()) exchange.responseBody.use { it.write(response.second) }
    }
}
