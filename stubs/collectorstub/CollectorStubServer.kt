// Stand-in for the usage SDK's collecting server (tests and the start): stores the reports POSTed to <url>.
package collectorstub

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Takes the SDK's reports on 127.0.0.1:[port] (0 = any free port): a POST to [PATH] with the
 * report type in the X-Report-Type header and a JSON object of strings as its body. Each one is
 * kept in [reports], in the order received; any other request is refused and stores nothing.
 */
class CollectorStubServer @JvmOverloads constructor(private val port: Int = 0) {

    /** One stored report: its X-Report-Type and its values. */
    data class Report(val type: String, val values: Map<String, String>)

    private val gson = Gson()
    private var server: HttpServer? = null

    val reports: MutableList<Report> = CopyOnWriteArrayList()

    /** "http://127.0.0.1:<port>/reports" of the running server, for veldato.sdk.collector.url. */
    val url: String
        get() = "http://127.0.0.1:${server!!.address.port}$PATH"

    fun start(): CollectorStubServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val type = ex.requestHeaders.getFirst("X-Report-Type")
        val body = ex.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val values: Map<String, String>? = try {
            gson.fromJson(body, object : TypeToken<Map<String, String>>() {}.type)
        } catch (e: JsonParseException) {
            null
        }
        val (code, reply) = when {
            ex.requestURI.path != PATH -> 404 to """{"error":"not found"}"""
            ex.requestMethod != "POST" -> 405 to """{"error":"method not allowed"}"""
            type.isNullOrBlank() -> 400 to """{"error":"X-Report-Type required"}"""
            values == null -> 400 to """{"error":"JSON object of strings required"}"""
            else -> {
                reports += Report(type, values)
                200 to """{"stored":${reports.size}}"""
            }
        }
        val bytes = reply.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PATH = "/reports"
    }
}
