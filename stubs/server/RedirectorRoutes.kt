// Part of the stand-in backend (see StubServer.kt): the redirector endpoints.
package stubs.server

/**
 * GET /redirector/v1/redirects/{redirectKey}: the URL the key stands for, from seed "redirector"
 * ({"redirects": {key: url}}), as {"redirectKey", "url"}; 404 for an unknown key, 401 without
 * X-Api-Key.
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.redirectorRoutes() {
    route("GET", "/redirector/v1/redirects/([^/]+)") { req, groups ->
        if (req.header("X-Api-Key") == null) return@route error(401, "invalid_api_key", "X-Api-Key is missing")
        val key = java.net.URLDecoder.decode(groups[0], "UTF-8")
        val url = (section("redirector")["redirects"] as? Map<String, Any?>)?.get(key) as? String
        url?.let { ok(mapOf("redirectKey" to key, "url" to it)) } ?: error(404, "not_found", "unknown redirect key $key")
    }
}
