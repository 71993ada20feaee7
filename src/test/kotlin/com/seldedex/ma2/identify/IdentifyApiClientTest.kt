/*
 * Checks that an HTTP error reply from the register-login call surfaces as
 * MaBaasApiInvalidStatusCodeException, carrying the code and message from the error body. The
 * client is built directly from a fixed key, environment, app info and identify config. The call
 * uses a pid that the backend under MaTestRunner is expected to reject.
 */
package com.seldedex.ma2.identify

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.identify.api.IdentifyApiClientImpl
import com.seldedex.ma2.identify.api.RegisterLoginRequest
import com.seldedex.ma2.identify.config.NautilusIdentifyConfig
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(MaTestRunner::class)
class IdentifyApiClientTest {
    @Test
    fun httpErrorBodyBecomesInvalidStatusCodeException() {
        val client = IdentifyApiClientImpl(
            "key", DevelopmentEnvironment.PUBLIC_PRODUCTION, NautilusAppInfo("pkg", "1.0", "15", "test"),
            NautilusIdentifyConfig(NautilusConfig)
        )
        try {
            // runBlocking runs the suspend call to completion on the test thread.
            runBlocking { client.registerLogin(RegisterLoginRequest("PID-UNKNOWN", "member-1")) }
            // This line is reached only if the call did not throw. Its AssertionError is not
            // caught by the handler below, so the test fails, and any other exception type also
            // ends the test with an error.
            fail("expected an error")
        } catch (e: MaBaasApiInvalidStatusCodeException) {
            assertEquals("pid_not_found", e.errorCode)
            assertEquals("unknown pid PID-UNKNOWN", e.errorMessage)
        }
    }
}
