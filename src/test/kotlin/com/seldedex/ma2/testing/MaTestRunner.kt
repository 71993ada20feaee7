/*
 * Sets up each Robolectric test of the app. The runner keeps one server across tests, resets it
 * and installs a crash catcher before each test, and after each test waits for the server to go
 * quiet before turning a caught crash into a failure. waitUntil and startProcessLifecycle are
 * helpers that tests call inside the sandbox. waitUntil pumps the main looper while polling.
 * startProcessLifecycle makes ProcessLifecycleOwner serve the current application by reflecting on
 * androidx internals.
 */
package com.seldedex.ma2.testing

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        // Runs in the runner's constructor, before any sandbox or application exists.
        StubServer.ensureStarted()
    }

    /**
     * doNotAcquirePackage leaves stubs.server to the parent class loader instead of the sandbox.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubs.server").build()

    /** An exception left uncaught on the main thread, which would end the app on a device. */
    private var crash: Throwable? = null

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        StubServer.current().reset()
        // Keeps only the first uncaught exception of the test thread and drops later ones.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = crash ?: e }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /** Calls a test left under way (the SDK's singletons hold their callbacks) end before the next test starts; a crash fails the test. */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        // Waits before super.afterTest tears the sandbox down.
        StubServer.current().awaitQuiet()
        super.afterTest(method, bootstrappedMethod)
        // Cleared before throwing, so one crash does not also fail the next test.
        crash?.let { crash = null; throw AssertionError("the app crashed", it) }
    }
}

/** The stand-in server of this test run. */
val server: StubServer get() = StubServer.current()

/** Runs the main looper until [condition] holds (work done on IO threads posts back to it); fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // The condition is checked before the deadline, so a condition that already holds never
        // idles the looper.
        check(System.currentTimeMillis() < deadline) { "condition not reached in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // One last idle runs any work posted by whatever made the condition true.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Starts androidx.startup (ProcessLifecycleOwner), which Robolectric does not create from the manifest.
 * androidx.startup and ProcessLifecycleOwner are one object per JVM (robolectric#5080): once startup ran for
 * an earlier test's application, the owner is attached to this one by hand; it is put back to "no activity
 * started" and rid of the observers of earlier tests' applications.
 */
fun startProcessLifecycle() {
    // Creating InitializationProvider runs androidx.startup for the current application.
    Robolectric.setupContentProvider(InitializationProvider::class.java)
    val app = RuntimeEnvironment.getApplication()
    val owner = ProcessLifecycleOwner.get()
    // mContext of the AppInitializer singleton records which application startup last ran for.
    val startup = AppInitializer::class.java.getDeclaredField("mContext").apply { isAccessible = true }
    if (startup.get(AppInitializer.getInstance(app)) !== app) {
        // Calls the owner's private attach method, found by name prefix, to bind the owner to this
        // application.
        owner.javaClass.declaredMethods.first { it.name.startsWith("attach") }.apply { isAccessible = true }.invoke(owner, app)
    }
    val registry = owner.lifecycle as LifecycleRegistry
    @Suppress("UNCHECKED_CAST")
    val observers = (LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
        .get(registry) as Iterable<Map.Entry<LifecycleObserver, Any>>).map { it.key }
    // Drops every observer that has a field holding an Application other than the current one.
    observers.filter { o ->
        o.javaClass.declaredFields.any { f -> f.isAccessible = true; f.get(o).let { it is Application && it !== app } }
    }.forEach { registry.removeObserver(it) }
    // Counters at zero and both sent flags at true put the owner back to no activity started or
    // resumed.
    mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
    registry.currentState = Lifecycle.State.CREATED
}
