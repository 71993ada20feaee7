// Part of the stand-in backend (see StubServer.kt): the maintenance endpoints.
package stubs.server

/**
 * The maintenance files, from seed "maintenance" ({"system": file?, "apps": {appId: file}}), a file
 * being {"fromDatetime", "toDatetime"?, "maintenanceTitle", "maintenanceMessage", "extData"?}.
 * GET /maintenance/v1/system and GET /maintenance/v1/apps/{appId} answer the file, or 404 when
 * there is none (the app decides from the file's period whether maintenance is on). Tests may
 * replace the seed files with state["maintenance.system"] and state["maintenance.apps"].
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.maintenanceRoutes() {
    route("GET", "/maintenance/v1/system") { _, _ ->
        val file = if (state.containsKey("maintenance.system")) state["maintenance.system"] else section("maintenance")["system"]
        file?.let { ok(it) } ?: error(404, "not_found", "no system maintenance file")
    }
    route("GET", "/maintenance/v1/apps/([^/]*)") { _, groups ->
        val apps = state["maintenance.apps"] as? Map<String, Any?> ?: section("maintenance")["apps"] as? Map<String, Any?>
        apps?.get(groups[0])?.let { ok(it) } ?: error(404, "not_found", "no maintenance file for app ${groups[0]}")
    }
}
