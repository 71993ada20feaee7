// Part of the stand-in backend (see StubServer.kt): the content endpoints. Contents and categories
// come from seed "content"; favourites per member (X-Pid) start from "content.favorites" and live
// in state. A member sees common contents, private ones, and those of shops in their favourites,
// while the publish period holds.
package stubs.server

import java.time.OffsetDateTime

@Suppress("UNCHECKED_CAST")
private fun StubServer.contentSeed(key: String): List<Map<String, Any?>> =
    section("content")[key] as? List<Map<String, Any?>> ?: emptyList()

private fun Map<String, Any?>.int(key: String) = (this[key] as? Number)?.toInt()

private fun Map<String, Any?>.time(key: String) = (this[key] as? String)?.let { OffsetDateTime.parse(it) }

@Suppress("UNCHECKED_CAST")
private fun StubServer.contentFavorites(pid: String): MutableSet<Int> = state.getOrPut("content.favorites.$pid") {
    ((section("content")["favorites"] as? Map<String, Any?>)?.get(pid) as? List<Number>).orEmpty().map { it.toInt() }.toMutableSet()
} as MutableSet<Int>

/** Contents the member may see now, each with its "favorite" flag. */
private fun StubServer.visibleContents(pid: String?): List<Map<String, Any?>> {
    val now = OffsetDateTime.now()
    val favorites = pid?.let { contentFavorites(it) }.orEmpty()
    val shops = pid?.let { shopFavorites(it) }.orEmpty()
    return contentSeed("contents").filter { c ->
        val published = c.time("publishStartDateTime")!! <= now && c.time("publishEndDateTime")?.let { now < it } != false
        published && when (c["contentType"]) {
            "private" -> pid != null
            "favorite_shop" -> c.int("shopId") in shops
            else -> true
        }
    }.map { it + ("favorite" to (it.int("contentId") in favorites)) }
}

private val SORT_FIELDS = mapOf(
    "sort_number" to "sortNumber",
    "publish_start_date_time" to "publishStartDateTime",
    "publish_end_date_time" to "publishEndDateTime",
)

/** Sort value: positive sort numbers and dates (epoch seconds); anything else sorts last. */
private fun sortValue(content: Map<String, Any?>, field: String): Double? =
    if (field == "sortNumber") content.int(field)?.takeIf { it > 0 }?.toDouble()
    else content.time(field)?.toEpochSecond()?.toDouble()

internal fun StubServer.contentRoutes() {
    route("GET", "/content/v1/categories") { _, _ ->
        ok(mapOf("categories" to contentSeed("categories").sortedBy { it.int("sortNumber") ?: Int.MAX_VALUE }))
    }

    route("GET", "/content/v1/contents") { req, _ ->
        fun list(name: String) = req.query[name]?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        val categoryIds = list("category_ids")?.map { it.toInt() }
        val aliases = list("category_aliases")
        val aliasIds = aliases?.let { a -> contentSeed("categories").filter { it["categoryAlias"] in a }.mapNotNull { it.int("categoryId") } }
        val contentIds = list("content_ids")?.map { it.toInt() }
        val types = list("content_types")
        var comparator: Comparator<Map<String, Any?>> = Comparator { _, _ -> 0 }
        for (key in list("sort").orEmpty()) {
            val (name, order) = (key.split(":") + "asc").take(2)
            val field = SORT_FIELDS[name] ?: return@route error(400, "invalid_parameter", "unknown sort key $name")
            val direction = if (order == "desc") reverseOrder<Double>() else naturalOrder()
            comparator = comparator.then(compareBy(nullsLast(direction)) { sortValue(it, field) })
        }
        val matched = visibleContents(req.header("X-Pid")).filter { c ->
            (categoryIds == null || c.int("categoryId") in categoryIds) &&
                (aliasIds == null || c.int("categoryId") in aliasIds) &&
                (contentIds == null || c.int("contentId") in contentIds) &&
                (types == null || c["contentType"] in types)
        }.sortedWith(comparator.thenByDescending { it.int("contentId") })
        val offset = req.query["offset"]?.toIntOrNull() ?: 0
        val limit = req.query["limit"]?.toIntOrNull() ?: matched.size
        ok(mapOf("contents" to matched.drop(offset).take(limit)))
    }

    route("GET", "/content/v1/favorites") { req, _ ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val byId = visibleContents(pid).associateBy { it.int("contentId") }
        ok(mapOf("contents" to contentFavorites(pid).mapNotNull { byId[it] }))
    }

    route("PUT", "/content/v1/favorites/(\\d+)") { req, groups ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val contentId = groups[0].toInt()
        if (visibleContents(pid).none { it.int("contentId") == contentId }) return@route error(404, "content_not_found", "content $contentId not found")
        contentFavorites(pid).add(contentId)
        ok(mapOf("contentIds" to contentFavorites(pid).toList()))
    }

    route("DELETE", "/content/v1/favorites/(\\d+)") { req, groups ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        contentFavorites(pid).remove(groups[0].toInt())
        ok(mapOf("contentIds" to contentFavorites(pid).toList()))
    }
}
