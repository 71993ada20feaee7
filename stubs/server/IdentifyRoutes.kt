// Part of the stand-in backend (see StubServer.kt): the identify endpoints.
package stubs.server

/**
 * The identify calls (all POST /identify/v1/..., JSON bodies). A PID is known when it is in seed
 * "identify".pids or was issued here (state["identify.pids"]: pid -> install id). Other modules
 * get the member's PID from their clients in the header X-Pid.
 *   pid           {installId}          -> {pid}  (the same install id gets the same PID back)
 *   pid/check     {pid}                -> {pid, valid}
 *   contact-code  {pid}                -> {contactCode}
 *   manage-code   {pid, manageCode}    -> {pid}  (the PID seed "identify".manageCodes names)
 *   app-attribute {pid, appVersion, osVersion, deviceModel} -> {pid}
 *   login         {pid, memberId}      -> {pid, memberId}
 *   logout        {pid}                -> {pid}  (404 when the PID has no login)
 * Unknown PIDs answer 404 "pid_not_found"; missing fields 400 "invalid_request".
 */
@Suppress("UNCHECKED_CAST")
internal fun StubServer.identifyRoutes() {
    fun issued() = state.getOrPut("identify.pids") { LinkedHashMap<String, String>() } as MutableMap<String, String>
    fun logins() = state.getOrPut("identify.logins") { LinkedHashMap<String, String>() } as MutableMap<String, String>
    fun known(pid: String) = pid in issued() || (section("identify")["pids"] as? List<*>).orEmpty().contains(pid)
    fun field(req: Request, name: String) = (req.json[name] as? String)?.takeIf { it.isNotBlank() }

    /** Runs [answer] for a known PID in the body. */
    fun withPid(req: Request, answer: (String) -> Response): Response {
        val pid = field(req, "pid") ?: return error(400, "invalid_request", "pid is required")
        if (!known(pid)) return error(404, "pid_not_found", "unknown pid $pid")
        return answer(pid)
    }

    route("POST", "/identify/v(\\d+)/pid") { req, _ ->
        val installId = field(req, "installId") ?: return@route error(400, "invalid_request", "installId is required")
        val pid = issued().entries.firstOrNull { it.value == installId }?.key
            ?: "PID-%08d".format(issued().size + 1).also { issued()[it] = installId }
        ok(mapOf("pid" to pid))
    }
    route("POST", "/identify/v(\\d+)/pid/check") { req, _ ->
        val pid = field(req, "pid") ?: return@route error(400, "invalid_request", "pid is required")
        ok(mapOf("pid" to pid, "valid" to known(pid)))
    }
    route("POST", "/identify/v(\\d+)/contact-code") { req, _ ->
        withPid(req) { pid -> ok(mapOf("contactCode" to "C" + Integer.toHexString(pid.hashCode()).uppercase().padStart(8, '0'))) }
    }
    route("POST", "/identify/v(\\d+)/manage-code") { req, _ ->
        withPid(req) { _ ->
            val code = field(req, "manageCode") ?: return@withPid error(400, "invalid_request", "manageCode is required")
            val owner = (section("identify")["manageCodes"] as? Map<String, Any?>)?.get(code) as? String
                ?: return@withPid error(404, "manage_code_not_found", "unknown manage code")
            ok(mapOf("pid" to owner))
        }
    }
    route("POST", "/identify/v(\\d+)/app-attribute") { req, _ ->
        withPid(req) { pid ->
            state["identify.attributes.$pid"] = req.json.filterKeys { it != "pid" }
            ok(mapOf("pid" to pid))
        }
    }
    route("POST", "/identify/v(\\d+)/login") { req, _ ->
        withPid(req) { pid ->
            val memberId = field(req, "memberId") ?: return@withPid error(400, "invalid_request", "memberId is required")
            logins()[pid] = memberId
            ok(mapOf("pid" to pid, "memberId" to memberId))
        }
    }
    route("POST", "/identify/v(\\d+)/logout") { req, _ ->
        withPid(req) { pid ->
            logins().remove(pid) ?: return@withPid error(404, "not_logged_in", "pid $pid has no login")
            ok(mapOf("pid" to pid))
        }
    }
}
