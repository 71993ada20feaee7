package com.seldedex.ma2.testing

import android.os.Looper
import androidx.startup.InitializationProvider
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import stubs.server.StubServer
import java.lang.reflect.Method

/**
 * Runs the app's tests under Robolectric against the stand-in server: the server starts once on a free
 * loopback port before any application is created (MAApplication talks to it from onCreate), is shared
 * with the test code (its package is not instrumented), and gets its seed data back before each test.
 */
class MaTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        StubServer.ensureStarted()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubs.server").build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        StubServer.current().reset()
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** The stand-in server of this test run. */
val server: StubServer get() = StubServer.current()

/** Runs the main looper until [condition] holds (work done on IO threads posts back to it); fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not reached in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts androidx.startup (ProcessLifecycleOwner), which Robolectric does not create from the manifest. */
fun startProcessLifecycle() {
    Robolectric.setupContentProvider(InitializationProvider::class.java)
}
