// Part of the stand-in backend (see StubServer.kt): the stamp endpoints.
package stubs.server

import java.time.OffsetDateTime

/**
 * Stamp cards of seed "stamp".cards while published. Per member (X-Pid): total stamps in state
 * "stamp.total.<pid>.<card>" (seed "memberStamps" gives starting values), last check-in time
 * "stamp.last.<pid>.<card>", exchanges "stamp.exchanged.<pid>.<prize>", check-ins "stamp.checkIns".
 * A card of n stamps can be completed repeatLimit times (once when not isRepeat); a prize needing r
 * stamps is earned once per round reaching r. Auto prizes are exchanged by the check-in that earns
 * them, manual ones on request while earned. Check-in errors: invalid_code, location_required and
 * out_of_range (a card with a place: latitude, longitude, radiusMeters), stamp_card_completed,
 * check_in_interval (within checkInIntervalMinutes).
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.stampRoutes() {
    fun Map<String, Any?>.int(key: String) = (this[key] as? Number)?.toInt() ?: 0
    fun cards() = (section("stamp")["cards"] as? List<Map<String, Any?>>).orEmpty().filter { c ->
        val now = OffsetDateTime.now()
        OffsetDateTime.parse(c["publishStartDateTime"] as String) <= now &&
            (c["publishEndDateTime"] as? String)?.let { now < OffsetDateTime.parse(it) } != false
    }
    fun card(id: String) = cards().firstOrNull { it.int("stampCardId").toString() == id }
    fun prizes(card: Map<String, Any?>) = (card["prizes"] as? List<Map<String, Any?>>).orEmpty()
    fun total(pid: String?, card: Map<String, Any?>): Int = state["stamp.total.$pid.${card.int("stampCardId")}"] as? Int
        ?: ((section("stamp")["memberStamps"] as? Map<String, Any?>)?.get(pid) as? Map<String, Any?>)?.int(card.int("stampCardId").toString())
        ?: 0
    fun limit(card: Map<String, Any?>) = if (card["isRepeat"] == true) card.int("repeatLimit").coerceAtLeast(1) else 1
    fun earned(card: Map<String, Any?>, prize: Map<String, Any?>, total: Int) =
        (0 until limit(card)).count { round -> round * card.int("numberOfStamps") + prize.int("requiredNumberOfStamps") <= total }
    fun exchanged(pid: String?, prize: Map<String, Any?>) = state["stamp.exchanged.$pid.${prize.int("prizeId")}"] as? Int ?: 0
    fun prizeResult(prize: Map<String, Any?>) = prize.filterKeys { it in setOf("prizeId", "prizeType", "prizeTitle", "prizeImageList") }

    fun view(card: Map<String, Any?>, pid: String?): Map<String, Any?> {
        val n = card.int("numberOfStamps")
        val total = total(pid, card)
        return card.filterKeys { it !in setOf("prizes", "checkInCodes", "checkInIntervalMinutes", "repeatLimit") } + mapOf(
            "currentNumberOfStamps" to if (n <= 0) 0 else if (total > 0 && total % n == 0) n else total % n,
            "isRepeat" to (card["isRepeat"] == true),
            "isRepeatLimit" to (total >= n * limit(card)),
            "showCheckinButton" to (card["showCheckinButton"] != false),
            "stampCardPrizeList" to prizes(card).map { p ->
                val remaining = if (p["prizeType"] == "manual") earned(card, p, total) - exchanged(pid, p) else 0
                p + ("remainingExchangeCount" to remaining)
            },
        )
    }

    route("GET", "/stamp/v1/stamp_cards") { req, _ ->
        ok(mapOf("stampCardList" to cards().map { view(it, req.header("X-Pid")) }))
    }
    route("GET", "/stamp/v1/stamp_cards/(\\d+)") { req, g ->
        card(g[0])?.let { ok(view(it, req.header("X-Pid"))) } ?: error(404, "not_found", "no stamp card ${g[0]}")
    }
    route("POST", "/stamp/v1/stamp_cards/(\\d+)/check_in") { req, g ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val card = card(g[0]) ?: return@route error(404, "not_found", "no stamp card ${g[0]}")
        val id = card.int("stampCardId")
        if (req.json["code"] !in (card["checkInCodes"] as? List<*>).orEmpty()) return@route error(400, "invalid_code", "unknown check-in code")
        if (card["latitude"] != null) {
            val distance = distanceMeters(req.json, card) ?: return@route error(400, "location_required", "the card needs the location")
            if (distance > card.int("radiusMeters")) return@route error(400, "out_of_range", "not at the card's place")
        }
        val before = total(pid, card)
        if (before >= card.int("numberOfStamps") * limit(card)) return@route error(400, "stamp_card_completed", "the card is complete")
        val now = System.currentTimeMillis()
        val last = state["stamp.last.$pid.$id"] as? Long
        if (last != null && now - last < card.int("checkInIntervalMinutes") * 60_000L) {
            return@route error(400, "check_in_interval", "checked in less than ${card.int("checkInIntervalMinutes")} minutes ago")
        }
        state["stamp.total.$pid.$id"] = before + 1
        state["stamp.last.$pid.$id"] = now
        (state.getOrPut("stamp.checkIns") { mutableListOf<Map<String, Any?>>() } as MutableList<Map<String, Any?>>) +=
            mapOf("pid" to pid, "stampCardId" to id, "code" to req.json["code"], "latitude" to req.json["latitude"], "longitude" to req.json["longitude"])
        val autoPrizes = prizes(card).filter { it["prizeType"] == "auto" && earned(card, it, before + 1) > earned(card, it, before) }
        autoPrizes.forEach { state["stamp.exchanged.$pid.${it.int("prizeId")}"] = exchanged(pid, it) + 1 }
        ok(mapOf("exchangedPrizeList" to autoPrizes.map { prizeResult(it) }))
    }
    route("POST", "/stamp/v1/stamp_cards/(\\d+)/prizes/(\\d+)/exchange") { req, g ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val card = card(g[0]) ?: return@route error(404, "not_found", "no stamp card ${g[0]}")
        val prize = prizes(card).firstOrNull { it.int("prizeId").toString() == g[1] && it["prizeType"] == req.json["prizeType"] }
            ?: return@route error(404, "not_found", "no prize ${g[1]}")
        if (prize["prizeType"] != "manual" || earned(card, prize, total(pid, card)) - exchanged(pid, prize) <= 0) {
            return@route error(400, "not_exchangeable", "the prize cannot be exchanged now")
        }
        state["stamp.exchanged.$pid.${g[1]}"] = exchanged(pid, prize) + 1
        ok(prizeResult(prize))
    }
}
