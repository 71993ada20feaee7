// Part of the stand-in backend (see StubServer.kt): the config endpoints.
package stubs.server

/**
 * GET /config/v1/app-config: whether the app is active and its settings, from seed "config"
 * ({"active": Boolean, "values": {key: value}}). Tests may override with state["config.active"]
 * (Boolean) and state["config.values"] (a map merged over the seed values).
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.configRoutes() {
    route("GET", "/config/v(\\d+)/app-config") { req, _ ->
        if (req.header("X-Api-Key") == null) return@route error(401, "invalid_api_key", "X-Api-Key is missing")
        val config = section("config")
        val values = LinkedHashMap(config["values"] as? Map<String, Any?> ?: emptyMap())
        (state["config.values"] as? Map<String, Any?>)?.let { values.putAll(it) }
        val active = state["config.active"] as? Boolean ?: config["active"] as? Boolean ?: true
        ok(mapOf("active" to active, "values" to values))
    }
}
