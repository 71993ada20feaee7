// Part of the stand-in backend (see StubServer.kt): the shop endpoints. Shops come from seed
// "shop.shops"; favourites per member (X-Pid) start from "shop.favorites" and live in state.
package stubs.server

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

@Suppress("UNCHECKED_CAST")
private fun StubServer.shops(): List<Map<String, Any?>> = section("shop")["shops"] as? List<Map<String, Any?>> ?: emptyList()

private fun Map<String, Any?>.id(key: String) = (this[key] as Number).toInt()

/** The member's favourite shop ids (insertion order); also read by the content routes. */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.shopFavorites(pid: String): MutableSet<Int> = state.getOrPut("shop.favorites.$pid") {
    ((section("shop")["favorites"] as? Map<String, Any?>)?.get(pid) as? List<Number>).orEmpty().map { it.toInt() }.toMutableSet()
} as MutableSet<Int>

/** Great-circle distance in metres. */
private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.toRadians(1.0)
    val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
    return 2 * 6_371_000 * asin(sqrt(a))
}

internal fun StubServer.shopRoutes() {
    fun withFavorite(req: Request, shop: Map<String, Any?>) =
        shop + ("favorite" to (req.header("X-Pid")?.let { shop.id("shopId") in shopFavorites(it) } ?: false))

    route("GET", "/shop/v1/shops") { req, _ ->
        val codes = req.query["prefecture_codes"].orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
        if (codes.isEmpty()) return@route error(400, "invalid_parameter", "prefecture_codes is required")
        ok(mapOf("shops" to shops().filter { it.id("prefectureCode") in codes }.map { withFavorite(req, it) }))
    }

    route("GET", "/shop/v1/shops/near") { req, _ ->
        val lat = req.query["latitude"]?.toDoubleOrNull()
        val lng = req.query["longitude"]?.toDoubleOrNull()
        if (lat == null || lng == null) return@route error(400, "invalid_parameter", "latitude and longitude are required")
        val radius = (section("shop")["searchRadiusMeters"] as? Number)?.toDouble() ?: 30_000.0
        val near = shops().map { it to distance(lat, lng, it["latitude"] as Double, it["longitude"] as Double) }
            .filter { it.second <= radius }
            .sortedBy { it.second }
            .map { (shop, d) -> withFavorite(req, shop) + ("distance" to d) }
        ok(mapOf("shops" to near))
    }

    route("GET", "/shop/v1/favorites") { req, _ ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val byId = shops().associateBy { it.id("shopId") }
        ok(mapOf("shops" to shopFavorites(pid).mapNotNull { byId[it] }.map { withFavorite(req, it) }))
    }

    route("PUT", "/shop/v1/favorites/(\\d+)") { req, groups ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val shopId = groups[0].toInt()
        if (shops().none { it.id("shopId") == shopId }) return@route error(404, "shop_not_found", "shop $shopId not found")
        shopFavorites(pid).add(shopId)
        ok(mapOf("shopIds" to shopFavorites(pid).toList()))
    }

    route("DELETE", "/shop/v1/favorites/(\\d+)") { req, groups ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        shopFavorites(pid).remove(groups[0].toInt())
        ok(mapOf("shopIds" to shopFavorites(pid).toList()))
    }
}
