// Stand-in for the SDK's backend (which can't be had here): a small working server on the JDK's
// com.sun.net.httpserver. It serves exactly the endpoints the SDK's API clients call, from the seed
// data in seed.json beside this file plus in-memory state; answers are computed from the requests.
package stubs.server

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One request as the route handlers see it. */
class Request(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
    /** The JSON body as a map (empty when there is none). */
    val json: Map<String, Any?> by lazy { if (body.isBlank()) emptyMap() else StubServer.fromJson(body) }
    fun header(name: String): String? = headers[name.lowercase()]
}

class Response(val status: Int, val body: Any?)

fun ok(body: Any?) = Response(200, body)
fun error(status: Int, code: String, message: String) = Response(status, mapOf("errorCode" to code, "errorMessage" to message))

class StubServer private constructor(private val seedFile: File) {
    private class Route(val method: String, val pattern: Regex, val handler: (Request, List<String>) -> Response)

    private val routes = mutableListOf<Route>()
    private lateinit var http: HttpServer

    /** Seed data of seed.json: one top-level key per module. Reloaded by [reset]. */
    lateinit var seed: Map<String, Any?>
        private set

    /** In-memory state per module (favourites, uploads, check-ins, registrations); cleared by [reset]. */
    val state = mutableMapOf<String, Any?>()

    val origin: String get() = "http://127.0.0.1:${http.address.port}"

    private val inFlight = java.util.concurrent.atomic.AtomicInteger()
    @Volatile private var lastRequestAt = 0L

    /** Waits until no request has been under way for [quietMs] (at most [timeoutMs]): lets work left running finish. */
    fun awaitQuiet(quietMs: Long = 300, timeoutMs: Long = 5_000) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline && (inFlight.get() > 0 || System.currentTimeMillis() - lastRequestAt < quietMs)) Thread.sleep(20)
    }

    /** Registers a handler; [path] is a regex matched against the whole path, its groups are handed on. */
    fun route(method: String, path: String, handler: (Request, List<String>) -> Response) {
        routes += Route(method, Regex(path), handler)
    }

    @Suppress("UNCHECKED_CAST")
    fun section(name: String): Map<String, Any?> = seed[name] as? Map<String, Any?> ?: emptyMap()

    @Synchronized
    fun reset() {
        seed = fromJson(seedFile.readText())
        state.clear()
    }

    private fun start(): StubServer {
        reset()
        configRoutes(); identifyRoutes(); maintenanceRoutes(); versioningRoutes(); userInfoRoutes()
        bannerRoutes(); contentRoutes(); couponRoutes(); shopRoutes(); notificationRoutes(); messagingRoutes()
        stampRoutes(); stampRallyRoutes(); redirectorRoutes()
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.start()
        return this
    }

    private fun serve(exchange: HttpExchange) {
        inFlight.incrementAndGet()
        try { respond(exchange) } finally { lastRequestAt = System.currentTimeMillis(); inFlight.decrementAndGet() }
    }

    private fun respond(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = uri.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val request = Request(exchange.requestMethod, uri.path, query, headers, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val response = synchronized(this) {
            val match = routes.firstNotNullOfOrNull { r ->
                r.pattern.matchEntire(request.path)?.takeIf { r.method == request.method }?.let { r to it.groupValues.drop(1) }
            }
            try {
                match?.let { (r, groups) -> r.handler(request, groups) } ?: error(404, "not_found", "${request.method} ${request.path}")
            } catch (e: Exception) {
                error(500, "server_error", e.toString())
            }
        }
        val bytes = when (val b = response.body) {
            null -> ByteArray(0)
            is String -> b.toByteArray()
            else -> toJson(b).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        private val moshi = Moshi.Builder().build()
        private val mapAdapter = moshi.adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
        private val anyAdapter = moshi.adapter(Any::class.java)

        fun fromJson(text: String): Map<String, Any?> = mapAdapter.fromJson(text) ?: emptyMap()
        fun toJson(value: Any?): String = anyAdapter.serializeNulls().toJson(value)

        @Volatile private var running: StubServer? = null

        /** Starts the server once per JVM on a free loopback port and points the SDK at it (ma2.api.origin). */
        @JvmStatic
        @Synchronized
        fun ensureStarted(): StubServer = running ?: StubServer(File(System.getProperty("ma2.stub.seed", "stubs/server/seed.json"))).start().also {
            running = it
            System.setProperty("ma2.api.origin", it.origin)
        }

        @JvmStatic
        fun current(): StubServer = ensureStarted()
    }
}
