// Part of the stand-in backend (see StubServer.kt): the banner endpoints. Banners come from seed
// "banner.banners"; the view/tap logs the app sends are kept in state["banner.logs"].
package stubs.server

import java.time.OffsetDateTime

/**
 * GET  /banner/v1/banners?category=  banners of the category (all without one) whose display period
 *      (startDateTime..endDateTime, either may be null) holds now, by displayOrder -> {banners}
 * POST /banner/v1/logs {logs: [{bannerId, action: "view"|"tap", dateTime}]} -> {count}; each kept
 *      log gets the sender's X-Pid. An unknown banner or action answers 400 and keeps nothing.
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.bannerRoutes() {
    fun banners() = section("banner")["banners"] as? List<Map<String, Any?>> ?: emptyList()
    fun time(value: Any?) = (value as? String)?.let { OffsetDateTime.parse(it) }

    route("GET", "/banner/v1/banners") { req, _ ->
        val category = req.query["category"]?.takeIf { it.isNotEmpty() }
        val now = OffsetDateTime.now()
        val shown = banners()
            .filter { category == null || it["category"] == category }
            .filter { b -> time(b["startDateTime"])?.isAfter(now) != true && time(b["endDateTime"])?.isBefore(now) != true }
            .sortedBy { (it["displayOrder"] as? Number)?.toInt() ?: Int.MAX_VALUE }
        ok(mapOf("banners" to shown))
    }

    route("POST", "/banner/v1/logs") { req, _ ->
        val logs = req.json["logs"] as? List<Map<String, Any?>> ?: return@route error(400, "invalid_request", "logs is required")
        val ids = banners().map { (it["bannerId"] as Number).toInt() }.toSet()
        logs.forEach {
            val id = (it["bannerId"] as? Number)?.toInt()
            if (id !in ids) return@route error(400, "banner_not_found", "unknown banner $id")
            if (it["action"] !in listOf("view", "tap")) return@route error(400, "invalid_action", "unknown action ${it["action"]}")
        }
        val kept = state.getOrPut("banner.logs") { mutableListOf<Map<String, Any?>>() } as MutableList<Map<String, Any?>>
        kept += logs.map { it + ("pid" to req.header("X-Pid")) }
        ok(mapOf("count" to logs.size))
    }
}
