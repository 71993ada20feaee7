// Part of the stand-in backend (see StubServer.kt): the stampRally endpoints.
package stubs.server

import java.time.OffsetDateTime

/**
 * Stamp rallies of seed "stampRally".rallies while published: spots (name, position, checkInCode,
 * radiusMeters) and prizes for a number of visited spots. Visits per member (X-Pid) in state
 * "stampRally.visits.<pid>" as "rally:spot". A check-in names its spot by code; a rally with
 * requiresLocation needs a position within the spot's radius. Errors: invalid_code, already_visited,
 * location_required, out_of_range.
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.stampRallyRoutes() {
    fun Map<String, Any?>.int(key: String) = (this[key] as? Number)?.toInt() ?: 0
    fun rallies() = (section("stampRally")["rallies"] as? List<Map<String, Any?>>).orEmpty().filter { r ->
        val now = OffsetDateTime.now()
        OffsetDateTime.parse(r["publishStartDateTime"] as String) <= now &&
            (r["publishEndDateTime"] as? String)?.let { now < OffsetDateTime.parse(it) } != false
    }
    fun rally(id: String) = rallies().firstOrNull { it.int("stampRallyId").toString() == id }
    fun spots(rally: Map<String, Any?>) = (rally["spots"] as? List<Map<String, Any?>>).orEmpty()
    fun visits(pid: String?) = state.getOrPut("stampRally.visits.$pid") { mutableSetOf<String>() } as MutableSet<String>
    fun visited(pid: String?, rally: Map<String, Any?>, spot: Map<String, Any?>) =
        "${rally.int("stampRallyId")}:${spot.int("spotId")}" in visits(pid)
    fun spotView(spot: Map<String, Any?>, isVisited: Boolean) =
        spot.filterKeys { it !in setOf("checkInCode", "radiusMeters") } + ("isVisited" to isVisited)
    fun prizes(rally: Map<String, Any?>, count: Int) = (rally["prizes"] as? List<Map<String, Any?>>).orEmpty()
        .map { it + ("isAchieved" to (count >= it.int("requiredNumberOfSpots"))) }

    fun view(rally: Map<String, Any?>, pid: String?): Map<String, Any?> {
        val spots = spots(rally).map { spotView(it, visited(pid, rally, it)) }
        val count = spots.count { it["isVisited"] == true }
        return rally.filterKeys { it !in setOf("spots", "prizes") } + mapOf(
            "requiresLocation" to (rally["requiresLocation"] == true),
            "numberOfSpots" to spots.size,
            "numberOfVisitedSpots" to count,
            "spotList" to spots,
            "prizeList" to prizes(rally, count),
        )
    }

    route("GET", "/stamp_rally/v1/stamp_rallies") { req, _ ->
        ok(mapOf("stampRallyList" to rallies().map { view(it, req.header("X-Pid")) }))
    }
    route("GET", "/stamp_rally/v1/stamp_rallies/(\\d+)") { req, g ->
        rally(g[0])?.let { ok(view(it, req.header("X-Pid"))) } ?: error(404, "not_found", "no stamp rally ${g[0]}")
    }
    route("POST", "/stamp_rally/v1/stamp_rallies/(\\d+)/check_in") { req, g ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val rally = rally(g[0]) ?: return@route error(404, "not_found", "no stamp rally ${g[0]}")
        val spot = spots(rally).firstOrNull { it["checkInCode"] == req.json["code"] }
            ?: return@route error(400, "invalid_code", "no spot has this code")
        if (visited(pid, rally, spot)) return@route error(400, "already_visited", "the spot is already visited")
        if (rally["requiresLocation"] == true) {
            val distance = distanceMeters(req.json, spot) ?: return@route error(400, "location_required", "the rally needs the location")
            if (distance > spot.int("radiusMeters")) return@route error(400, "out_of_range", "not at the spot")
        }
        val before = spots(rally).count { visited(pid, rally, it) }
        visits(pid) += "${rally.int("stampRallyId")}:${spot.int("spotId")}"
        ok(mapOf("spot" to spotView(spot, true), "achievedPrizeList" to prizes(rally, before + 1).filter { it.int("requiredNumberOfSpots") == before + 1 }))
    }
}

/** Metres from the position in [json] to [place]'s latitude and longitude; null when [json] has none. */
internal fun distanceMeters(json: Map<String, Any?>, place: Map<String, Any?>): Double? {
    val lat = json["latitude"] as? Double ?: return null
    val lng = json["longitude"] as? Double ?: return null
    val dLat = Math.toRadians(lat - (place["latitude"] as Double))
    val dLng = Math.toRadians(lng - (place["longitude"] as Double)) * Math.cos(Math.toRadians(lat))
    return 6_371_000 * Math.hypot(dLat, dLng)
}
