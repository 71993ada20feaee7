// Part of the stand-in backend (see StubServer.kt): the messaging endpoints. In-app messages per
// analytics event come from seed "messaging.messages"; each is shown once per member (X-Pid): the
// displays the app reports are kept in state.
package stubs.server

@Suppress("UNCHECKED_CAST")
private fun StubServer.inAppMessages(): List<Map<String, Any?>> =
    section("messaging")["messages"] as? List<Map<String, Any?>> ?: emptyList()

/** "pid:messageId" of every message shown. */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.messagingDisplays(): MutableSet<String> =
    state.getOrPut("messaging.displays") { mutableSetOf<String>() } as MutableSet<String>

internal fun StubServer.messagingRoutes() {
    route("GET", "/messaging/v1/messages") { req, _ ->
        val eventId = req.query["eventId"] ?: return@route error(400, "invalid_parameter", "eventId is required")
        val pid = req.header("X-Pid")
        ok(mapOf("messages" to inAppMessages().filter {
            it["eventId"] == eventId && "$pid:${(it["messageId"] as Number).toInt()}" !in messagingDisplays()
        }))
    }

    route("POST", "/messaging/v1/messages/(\\d+)/displays") { req, groups ->
        val messageId = groups[0].toInt()
        if (inAppMessages().none { (it["messageId"] as Number).toInt() == messageId }) {
            return@route error(404, "message_not_found", "message $messageId not found")
        }
        messagingDisplays() += "${req.header("X-Pid")}:$messageId"
        ok(mapOf("messageId" to messageId))
    }
}
