// Part of the stand-in backend (see StubServer.kt): the userInfo endpoints.
package stubs.server

import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit

/**
 * The member's attributes and survey answers, per member (header X-Pid):
 *   GET  /userinfo/v1/attribute          -> {birthday, gender, prefectureCode}
 *   PUT  /userinfo/v1/attribute          {birthday, gender, prefectureCode} -> {result}
 *   GET  /userinfo/v1/enquetes           -> {date (now), enquetes: seed surveys with the member's answers}
 *   POST /userinfo/v1/enquetes/answers   {answers: [{enqueteId, items: [{enqueteItemId,
 *        selectedOptionId, selectedOptionIds, inputText}]}]} -> {result}
 * A member with no upload gets seed "userInfo".attribute and .answers (enqueteId -> itemId -> answer).
 * Uploads live in state["userInfo.attributes"] / ["userInfo.answers"]. No X-Pid: 401; an unknown
 * survey or item: 400 and nothing kept.
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.userInfoRoutes() {
    fun attributes() = state.getOrPut("userInfo.attributes") { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>
    fun answers() = state.getOrPut("userInfo.answers") { LinkedHashMap<String, Any?>() } as MutableMap<String, MutableMap<String, MutableMap<String, Any?>>>
    fun enquetes() = section("userInfo")["enquetes"] as? List<Map<String, Any?>> ?: emptyList()
    fun id(value: Any?) = (value as? Number)?.toInt()

    /** The member's answers: the seed's, overwritten item by item by the uploads. */
    fun answersOf(pid: String): Map<String, Map<String, Any?>> {
        val merged = LinkedHashMap<String, MutableMap<String, Any?>>()
        (section("userInfo")["answers"] as? Map<String, Map<String, Any?>>).orEmpty().forEach { (k, v) -> merged[k] = LinkedHashMap(v) }
        answers()[pid]?.forEach { (k, v) -> merged.getOrPut(k) { LinkedHashMap() }.putAll(v) }
        return merged
    }

    route("GET", "/userinfo/v1/attribute") { req, _ ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        ok(attributes()[pid] ?: section("userInfo")["attribute"] ?: emptyMap<String, Any?>())
    }
    route("PUT", "/userinfo/v1/attribute") { req, _ ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        attributes()[pid] = mapOf(
            "birthday" to req.json["birthday"],
            "gender" to req.json["gender"],
            "prefectureCode" to id(req.json["prefectureCode"])
        )
        ok(mapOf("result" to "ok"))
    }
    route("GET", "/userinfo/v1/enquetes") { req, _ ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val stored = answersOf(pid)
        val list = enquetes().map { enquete ->
            val groupAnswers = stored[id(enquete["enqueteId"]).toString()] as? Map<String, Map<String, Any?>>
            enquete + ("items" to (enquete["items"] as? List<Map<String, Any?>>).orEmpty().map { item ->
                val answer = groupAnswers?.get(id(item["enqueteItemId"]).toString()).orEmpty()
                item + mapOf(
                    "selectedItem" to id(answer["selectedOptionId"]),
                    "selectedItems" to (answer["selectedOptionIds"] as? List<*>)?.map { id(it) },
                    "inputText" to answer["inputText"]
                )
            })
        }
        ok(mapOf("date" to OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString(), "enquetes" to list))
    }
    route("POST", "/userinfo/v1/enquetes/answers") { req, _ ->
        val pid = req.header("X-Pid") ?: return@route error(401, "pid_required", "X-Pid header is required")
        val uploaded = req.json["answers"] as? List<Map<String, Any?>> ?: return@route error(400, "invalid_request", "answers is required")
        val kept = LinkedHashMap<String, MutableMap<String, Any?>>()
        for (answer in uploaded) {
            val enquete = enquetes().firstOrNull { id(it["enqueteId"]) == id(answer["enqueteId"]) }
                ?: return@route error(400, "invalid_request", "unknown enquete ${answer["enqueteId"]}")
            val itemIds = (enquete["items"] as? List<Map<String, Any?>>).orEmpty().map { id(it["enqueteItemId"]) }
            for (item in answer["items"] as? List<Map<String, Any?>> ?: emptyList()) {
                val itemId = id(item["enqueteItemId"])
                if (itemId !in itemIds) return@route error(400, "invalid_request", "unknown item $itemId")
                kept.getOrPut(id(enquete["enqueteId"]).toString()) { LinkedHashMap() }[itemId.toString()] = mapOf(
                    "selectedOptionId" to id(item["selectedOptionId"]),
                    "selectedOptionIds" to (item["selectedOptionIds"] as? List<*>)?.map { id(it) },
                    "inputText" to item["inputText"]
                )
            }
        }
        val mine = answers().getOrPut(pid) { LinkedHashMap() }
        kept.forEach { (k, v) -> mine.getOrPut(k) { LinkedHashMap() }.putAll(v) }
        ok(mapOf("result" to "ok"))
    }
}
