// Part of the stand-in backend (see StubServer.kt): the versioning endpoints.
package stubs.server

/**
 * GET /versioning/v1/version?platform=android&appId=...: the store versions of the platform from
 * seed "versioning" ({platform: {"requiredVersion", "latestVersion"}}); 400 without a platform,
 * 404 for one with no entry. Tests may replace an entry with state["versioning.<platform>"].
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.versioningRoutes() {
    route("GET", "/versioning/v1/version") { req, _ ->
        val platform = req.query["platform"] ?: return@route error(400, "invalid_parameter", "platform is missing")
        val info = state["versioning.$platform"] as? Map<String, Any?> ?: section("versioning")[platform] as? Map<String, Any?>
        info?.let { ok(mapOf("requiredVersion" to it["requiredVersion"], "latestVersion" to it["latestVersion"])) }
            ?: error(404, "not_found", "no version info for $platform")
    }
}
