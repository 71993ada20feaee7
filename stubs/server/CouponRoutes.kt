// Part of the stand-in backend (see StubServer.kt): the coupon endpoints.
package stubs.server

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Coupons, categories, seeded use records and favourites come from seed "coupon". Use records made
 * here live in state["coupon.uses"] (pid, couponId, exchangeId, useDatetime); favourites per member
 * (X-Pid) start from seed "favorites" and live in state["coupon.favorites.<pid>"]. A member sees
 * common coupons, private and prize coupons (with a PID), and coupons of shops in their shop
 * favourites, while the publish period holds at check_date (default: now).
 *   GET    /coupon/v1/coupons?type=&coupon_ids=1,2&prize_ids=3:10&category_ids=&sort=key:asc&offset=&limit=&check_date=
 *   GET    /coupon/v1/categories
 *   POST   /coupon/v1/coupons/{id}/use {couponType, exchangeId} -> {coupon}
 *   GET    /coupon/v1/favorites        -> {coupons}
 *   POST|DELETE /coupon/v1/favorites/{id} -> {couponId, isFavorited}
 */
private val COUPON_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssXXX")

private val COUPON_SORT_FIELDS = mapOf(
    "publish_start_datetime" to "publishStartDatetime",
    "publish_end_datetime" to "publishEndDatetime",
    "use_start_datetime" to "useStartDatetime",
    "use_end_datetime" to "useEndDatetime",
    "sort_number" to "sortNumber",
)

@Suppress("UNCHECKED_CAST")
private fun StubServer.couponSeed(key: String): List<Map<String, Any?>> =
    section("coupon")[key] as? List<Map<String, Any?>> ?: emptyList()

private fun Map<String, Any?>.cInt(key: String) = (this[key] as? Number)?.toInt()

private fun Map<String, Any?>.cTime(key: String) = (this[key] as? String)?.let { OffsetDateTime.parse(it) }

@Suppress("UNCHECKED_CAST")
private fun StubServer.couponUses(): MutableList<Map<String, Any?>> =
    state.getOrPut("coupon.uses") { couponSeed("uses").map { it.toMutableMap() }.toMutableList() } as MutableList<Map<String, Any?>>

@Suppress("UNCHECKED_CAST")
private fun StubServer.couponFavorites(pid: String): MutableSet<Int> = state.getOrPut("coupon.favorites.$pid") {
    (section("coupon")["favorites"] as? List<Number>).orEmpty().map { it.toInt() }.toMutableSet()
} as MutableSet<Int>

/** The member's last use of [coupon] (seeded uses have no pid and count for every member). */
private fun StubServer.couponUse(coupon: Map<String, Any?>, pid: String?): Map<String, Any?>? =
    couponUses().lastOrNull { u ->
        u.cInt("couponId") == coupon.cInt("couponId") && (u["pid"] == null || u["pid"] == pid) &&
            (u.cInt("exchangeId") == null || u.cInt("exchangeId") == coupon.cInt("exchangeId"))
    }

/** Coupons the member may see at [at], each with its use date-time, total use count and favourite flag. */
private fun StubServer.visibleCoupons(pid: String?, at: OffsetDateTime): List<Map<String, Any?>> {
    val shops = pid?.let { shopFavorites(it) }.orEmpty()
    val favorites = pid?.let { couponFavorites(it) }.orEmpty()
    return couponSeed("coupons").filter { c ->
        val published = c.cTime("publishStartDatetime")!! <= at && c.cTime("publishEndDatetime")?.let { at < it } != false
        published && when (c["couponType"]) {
            "private", "prize" -> pid != null
            "favorite_shop" -> c.cInt("shopId") in shops
            else -> true
        }
    }.map { c ->
        val id = c.cInt("couponId")
        val uses = couponUses().count { it["pid"] != null && it.cInt("couponId") == id }
        c + mapOf(
            "useDatetime" to couponUse(c, pid)?.get("useDatetime"),
            "useCount" to (c.cInt("useCount") ?: 0) + uses,
            "isFavorited" to (id in favorites),
        )
    }
}

/** Sort value: positive sort numbers and dates (epoch seconds); anything else sorts last. */
private fun couponSortValue(coupon: Map<String, Any?>, field: String): Double? =
    if (field == "sortNumber") coupon.cInt(field)?.takeIf { it > 0 }?.toDouble()
    else coupon.cTime(field)?.toEpochSecond()?.toDouble()

internal fun StubServer.couponRoutes() {
    route("GET", "/coupon/v1/categories") { _, _ ->
        ok(mapOf("categories" to couponSeed("categories").sortedBy { it.cInt("sortNumber") ?: Int.MAX_VALUE }))
    }

    route("GET", "/coupon/v1/coupons") { req, _ ->
        fun list(name: String) = req.query[name]?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        val type = req.query["type"] ?: return@route error(400, "invalid_parameter", "type is required")
        val at = req.query["check_date"]?.takeIf { it.isNotEmpty() }?.let { OffsetDateTime.parse(it) } ?: OffsetDateTime.now()
        val couponIds = list("coupon_ids")?.map { it.toInt() }
        val prizeIds = list("prize_ids")?.map { it.split(":").let { p -> p[0].toInt() to p.getOrNull(1)?.toIntOrNull() } }
        val categoryIds = list("category_ids")?.map { it.toInt() }
        var comparator: Comparator<Map<String, Any?>> = Comparator { _, _ -> 0 }
        for (key in list("sort").orEmpty()) {
            val (name, order) = (key.split(":") + "asc").take(2)
            val field = COUPON_SORT_FIELDS[name] ?: return@route error(400, "invalid_parameter", "unknown sort key $name")
            val direction = if (order == "desc") reverseOrder<Double>() else naturalOrder()
            comparator = comparator.then(compareBy(nullsLast(direction)) { couponSortValue(it, field) })
        }
        val matched = visibleCoupons(req.header("X-Pid"), at).filter { c ->
            c["couponType"] == type &&
                (couponIds == null || c.cInt("couponId") in couponIds) &&
                (prizeIds == null || prizeIds.any { (id, ex) -> id == c.cInt("couponId") && (ex == null || ex == c.cInt("exchangeId")) }) &&
                (categoryIds == null || (c["categoryIds"] as? List<*>).orEmpty().any { (it as? Number)?.toInt() in categoryIds })
        }.sortedWith(comparator.thenByDescending { it.cInt("couponId") })
        val offset = req.query["offset"]?.toIntOrNull() ?: 0
        val limit = req.query["limit"]?.toIntOrNull() ?: matched.size
        ok(mapOf("coupons" to matched.drop(offset).take(limit)))
    }

    route("POST", "/coupon/v1/coupons/(\\d+)/use") { req, groups ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val now = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        val exchangeId = (req.json["exchangeId"] as? Number)?.toInt()
        val coupon = visibleCoupons(pid, now).firstOrNull {
            it.cInt("couponId") == groups[0].toInt() && it["couponType"] == req.json["couponType"] &&
                (exchangeId == null || it.cInt("exchangeId") == exchangeId)
        } ?: return@route error(404, "coupon_not_found", "no such coupon for this member")
        val maxSheet = coupon.cInt("maxSheet") ?: 0
        when {
            coupon["useDatetime"] != null -> return@route error(409, "already_used", "the coupon is already used")
            coupon.cTime("useStartDatetime")?.let { now < it } != false || coupon.cTime("useEndDatetime")?.let { now > it } == true ->
                return@route error(409, "out_of_period", "the coupon can't be used now")
            maxSheet > 0 && (coupon.cInt("useCount") ?: 0) >= maxSheet -> return@route error(409, "sold_out", "no sheets left")
        }
        couponUses() += mapOf("pid" to pid, "couponId" to coupon.cInt("couponId"), "exchangeId" to coupon.cInt("exchangeId"), "useDatetime" to now.format(COUPON_TIME))
        ok(mapOf("coupon" to visibleCoupons(pid, now).first { it.cInt("couponId") == coupon.cInt("couponId") && it["couponType"] == coupon["couponType"] }))
    }

    route("GET", "/coupon/v1/favorites") { req, _ ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val at = req.query["check_date"]?.takeIf { it.isNotEmpty() }?.let { OffsetDateTime.parse(it) } ?: OffsetDateTime.now()
        ok(mapOf("coupons" to visibleCoupons(pid, at).filter { it["isFavorited"] == true }.sortedByDescending { it.cInt("couponId") }))
    }

    for (method in listOf("POST", "DELETE")) {
        route(method, "/coupon/v1/favorites/(\\d+)") { req, groups ->
            val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
            val id = groups[0].toInt()
            if (couponSeed("coupons").none { it.cInt("couponId") == id }) return@route error(404, "coupon_not_found", "no coupon $id")
            if (method == "POST") couponFavorites(pid) += id else couponFavorites(pid) -= id
            ok(mapOf("couponId" to id, "isFavorited" to (method == "POST")))
        }
    }
}
