package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.telemetry.Telemetry
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The SDK's one HTTP path, on the IO dispatcher. */
internal object SimulaHttp {
    /**
     * isSuccessful uses the same 2xx range that request uses to choose the stream.
     */
    class Response(val code: Int, val body: String) {
        val isSuccessful: Boolean get() = code in 200..299
    }

    /**
     * Sends one request; a non-2xx response carries the error stream's text as [Response.body].
     * [recordErrors] reports a failed request through [Telemetry.recordError]; telemetry's own
     * post passes false so a failing send does not queue more telemetry.
     */
    suspend fun request(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: String? = null,
        recordErrors: Boolean = true,
    ): Response = withContext(Dispatchers.IO) {
        // The URL is parsed outside the try, so a malformed URL throws without being recorded as
        // telemetry.
        val target = URL(url)
        val path = target.path
        try {
            val connection = target.openConnection() as HttpURLConnection
            try {
                // The JDK's connection refuses PATCH; Android's accepts it.
                runCatching { connection.requestMethod = method }.onFailure {
                    // The fallback sends POST and names the real method in the override header.
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("X-HTTP-Method-Override", method)
                }
                // Each limit is 15 s: one for connecting, and one for each read.
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                if (body != null) {
                    connection.doOutput = true
                    // Kotlin's toByteArray() encodes as UTF-8.
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // Reading responseCode sends the request and waits for the status line.
                val code = connection.responseCode
                val ok = code in 200..299
                // errorStream can be null when a failed reply has no body; the body is then empty.
                val stream = if (ok) connection.inputStream else connection.errorStream
                if (recordErrors && !ok) {
                    Telemetry.recordError("http", "HttpStatus", "status: $code", where = "$method $path")
                }
                // A non-2xx status returns a Response instead of throwing; only transport failures
                // throw.
                Response(code, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
            } finally {
                // The connection is released even when writing or reading throws.
                connection.disconnect()
            }
        } catch (e: Exception) {
            if (recordErrors) Telemetry.recordError("http", e.javaClass.simpleName, e.message, where = "$method $path")
            // The original exception is rethrown after it is recorded.
            throw e
        }
    }
}
