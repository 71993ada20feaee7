// Part of the stand-in backend (see StubServer.kt): the notification endpoints. Devices register
// their push token (seed "notification.devices" holds devices of an older app, found by install id);
// the push history is seed "notification.histories" (a push with "targetDeviceIds" went only to
// those devices); pushes a device deleted from its history are kept in state.
package stubs.server

@Suppress("UNCHECKED_CAST")
private fun StubServer.notificationSeed(key: String): List<Map<String, Any?>> =
    section("notification")[key] as? List<Map<String, Any?>> ?: emptyList()

/** Registered devices (seeded ones first), each a mutable map. */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.notificationDevices(): MutableList<MutableMap<String, Any?>> =
    state.getOrPut("notification.devices") { notificationSeed("devices").map { it.toMutableMap() }.toMutableList() }
        as MutableList<MutableMap<String, Any?>>

/** Every registration request as received, in order. */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.notificationRegistrations(): MutableList<Map<String, Any?>> =
    state.getOrPut("notification.registrations") { mutableListOf<Map<String, Any?>>() } as MutableList<Map<String, Any?>>

@Suppress("UNCHECKED_CAST")
private fun StubServer.deletedPushes(): MutableSet<String> =
    state.getOrPut("notification.deleted") { mutableSetOf<String>() } as MutableSet<String>

/** The pushes [deviceId] received and did not delete, newest first. */
private fun StubServer.pushHistory(deviceId: String?): List<Map<String, Any?>> =
    notificationSeed("histories").filter { push ->
        val targets = push["targetDeviceIds"] as? List<*>
        (targets == null || deviceId in targets) && "$deviceId:${(push["pushId"] as Number).toInt()}" !in deletedPushes()
    }.sortedByDescending { it["sentAt"] as String }.map { it - "targetDeviceIds" }

internal fun StubServer.notificationRoutes() {
    // The device is found by its id, else by the install id being migrated, else by its token;
    // otherwise a new one is created.
    route("POST", "/notification/v1/devices") { req, _ ->
        val token = req.json["token"] as? String
        if (token.isNullOrEmpty()) return@route error(400, "invalid_parameter", "token is required")
        notificationRegistrations() += req.json + ("pid" to req.header("X-Pid"))
        val devices = notificationDevices()
        val device = listOf("deviceId", "installId", "token").firstNotNullOfOrNull { key ->
            (req.json[key] as? String)?.let { value -> devices.firstOrNull { it[key] == value } }
        } ?: mutableMapOf<String, Any?>("deviceId" to "device-${devices.size + 1}").also { devices += it }
        device["token"] = token
        device["pid"] = req.header("X-Pid")
        (req.json["installId"] as? String)?.let { device["installId"] = it }
        ok(mapOf("deviceId" to device["deviceId"]))
    }

    route("GET", "/notification/v1/histories") { req, _ ->
        ok(mapOf("histories" to pushHistory(req.query["deviceId"])))
    }

    route("GET", "/notification/v1/histories/(\\d+)") { req, groups ->
        pushHistory(req.query["deviceId"]).firstOrNull { (it["pushId"] as Number).toInt() == groups[0].toInt() }?.let { ok(it) }
            ?: error(404, "push_not_found", "push ${groups[0]} not found")
    }

    route("DELETE", "/notification/v1/histories/(\\d+)") { req, groups ->
        val deviceId = req.query["deviceId"]
        val pushId = groups[0].toInt()
        if (pushHistory(deviceId).none { (it["pushId"] as Number).toInt() == pushId }) {
            return@route error(404, "push_not_found", "push $pushId not found")
        }
        deletedPushes() += "$deviceId:$pushId"
        ok(mapOf("pushId" to pushId))
    }
}
