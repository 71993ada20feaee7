/*
 * Runs NautilusVersioning.checkVersion against chosen server answers and maps each callback to a
 * short outcome string. It covers required, available, none, a failed parse and an API error.
 */
package com.seldedex.ma2.appversioning

import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(MaTestRunner::class)
class VersionCheckTest {

    /** Runs one check against the given store versions (null: the server has none) and names its outcome. */
    private fun check(versions: Map<String, String>?): String {
        // null clears the seeded versioning data, so no answer exists at all; otherwise the state
        // entry overrides the seed.
        if (versions == null) server.seed.let { (it["versioning"] as MutableMap<*, *>).clear() }
        else server.state["versioning.android"] = versions
        var outcome: String? = null
        NautilusVersioning.checkVersion(object : NautilusVersioning.Callback {
            override fun onAppUpdateRequired() { outcome = "required" }
            override fun onAppUpdateAvailable() { outcome = "available" }
            override fun onNoUpdateAvailable() { outcome = "none" }
            // For example, a 404 with not_found gives api:404:not_found.
            override fun onApiProcessFailureCheckAppVersion(error: VersioningApiError) { outcome = "api:${error.statusCode}:${error.errorCode}" }
            override fun onFailureCheckAppVersion(exception: Exception) { outcome = "failure" }
        })
        // Callbacks arrive asynchronously, so the test waits for one.
        waitUntil { outcome != null }
        return outcome!!
    }

    @Test
    fun updateRequiredAvailableNoneAndFailureEachReachTheirOutcome() {
        // The app's own first check must be done so it cannot overlap with these.
        waitUntil { (RuntimeEnvironment.getApplication() as MAApplication).initialVersionCheckFinished }
        assertEquals("required", check(mapOf("requiredVersion" to "99.0.0", "latestVersion" to "99.0.0")))
        assertEquals("available", check(mapOf("requiredVersion" to "0", "latestVersion" to "99.0.0")))
        assertEquals("none", check(mapOf("requiredVersion" to "0", "latestVersion" to "0")))
        // A map without the version fields ends in onFailureCheckAppVersion.
        assertEquals("failure", check(emptyMap()))
        // Drops the state override so the cleared seed answers.
        server.state.remove("versioning.android")
        assertEquals("api:404:not_found", check(null))
    }
}
