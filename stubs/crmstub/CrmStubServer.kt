// Stand-in for the CRM server (tests and the start): GET <baseUrl>operators?mcc=... from stubs/crm/operators.json.
package crmstub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** Serves the operators of the asked MCC on 127.0.0.1:[port] (0 = any free port); any other path is 404. */
class CrmStubServer @JvmOverloads constructor(
    private val port: Int = 0,
    private val dataFile: File = File(DATA_FILE)
) {
    /** One row of the data file: a mobile operator (isMain, mncList) or a cable one (isFiber). */
    private class Entry(val mcc: String, val name: String, val mobile: Boolean, val isMain: Boolean,
                        val isFiber: Boolean, val mncList: List<String>?)

    private val gson = Gson()
    private var server: HttpServer? = null
    private var entries: List<Entry> = emptyList()

    /** "http://127.0.0.1:<port>/api/v1/" of the running server, for Retrofit's baseUrl. */
    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}$BASE_PATH"

    fun start(): CrmStubServer {
        val data = gson.fromJson(dataFile.readText(), JsonObject::class.java).get("operators")
        entries = gson.fromJson(data, object : TypeToken<List<Entry>>() {}.type)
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
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val mcc = query["mcc"]
        val (code, body) = when {
            ex.requestURI.path != BASE_PATH + "operators" -> 404 to """{"error":"not found"}"""
            ex.requestMethod != "GET" -> 405 to """{"error":"method not allowed"}"""
            mcc.isNullOrBlank() -> 400 to """{"error":"mcc required"}"""
            else -> 200 to gson.toJson(operatorsOf(mcc))
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** The reply for [mcc]: its cable operators grouped by isFiber, its mobile ones grouped by isMain. */
    private fun operatorsOf(mcc: String): Map<String, Any> {
        val (mobile, cable) = entries.filter { it.mcc == mcc }.partition { it.mobile }
        return mapOf(
            "mcc" to mcc,
            "cableOperators" to cable.groupBy { it.isFiber }.map { (fiber, group) ->
                mapOf("isFiber" to fiber, "operators" to group.map { it.name })
            },
            "mobileOperators" to mobile.groupBy { it.isMain }.map { (main, group) ->
                mapOf("isMain" to main, "operators" to group.map { mapOf("name" to it.name, "mncList" to it.mncList.orEmpty()) })
            }
        )
    }

    companion object {
        /** The data file, relative to the project directory (the working directory of tests). */
        const val DATA_FILE = "stubs/crm/operators.json"
        const val BASE_PATH = "/api/v1/"
    }
}
