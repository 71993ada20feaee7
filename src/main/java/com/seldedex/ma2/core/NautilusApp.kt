/*
 * Holds the SDK's process-wide state and start-up. initialize stores the application and config
 * and registers the activity and process lifecycle callbacks. Then, on an IO coroutine, it starts
 * the modules, fetches the remote config, checks that the app is active and initializes
 * NautilusIdentify, reporting the outcome on the main thread. Registered modules receive every
 * activity and foreground callback, and the resumed activity is tracked weakly for currentActivity
 * and locationProvider.
 */
package com.seldedex.ma2.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Entry point of the SDK. [initialize] sets up the core, starts the modules, fetches the app
 * config and the user's PID, then tells the listener how it went.
 */
object NautilusApp : NautilusCore {

    /** True once [initialize] has been called in this process (modules may start from then on). */
    @Volatile
    var initialized: Boolean = false
        /**
         * Set to true synchronously in initialize, before the async start-up finishes, and never
         * reset. It therefore stays true even if start-up fails.
         */
        private set

    /**
     * application, appInfo and nautilusConfig are assigned in initialize; reading them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        private set

    lateinit var appInfo: NautilusAppInfo
        private set

    override var nautilusLogLevel: LogLevel = LogLevel.Debug
        private set

    override lateinit var nautilusConfig: NautilusAppConfig
        private set

    /**
     * Read from NautilusConfig on every access, with the given default when the key is missing.
     */
    override val shopAccountAppId: String
        get() = NautilusConfig.getValueForKey("shop_account_app_id", "").stringValue

    /** Push id the user chose to delete from the notification history; read by the notification module. */
    @Volatile
    var deletePushId: Int? = null

    /** The user's PID from NautilusIdentify (null until it is known). */
    val pid: String?
        get() = NautilusIdentify.pid

    /**
     * Held weakly so that a finished activity is not kept alive by this object.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    /** The resumed activity, or null between screens. */
    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    /** The resumed activity when it can supply the user's location. */
    val locationProvider: NautilusLocationProvider?
        get() = currentActivity as? NautilusLocationProvider

    /**
     * The list is copy-on-write, so a callback iterating it is not disturbed by a concurrent
     * addModule. addIfAbsent keeps each module only once.
     */
    private val modules = CopyOnWriteArrayList<NautilusModule>()
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope for later initialize
     * calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var callbacksApp: Application? = null

    /**
     * Also pushes the level to Plank and NetworkUtil, so all logging follows this one setting.
     */
    fun setLogLevel(level: LogLevel) {
        nautilusLogLevel = level
        Plank.logLevel = level
        NetworkUtil.logLevel = level
    }

    /** Registers a started module so it gets the activity and foreground callbacks. */
    fun addModule(module: NautilusModule) {
        modules.addIfAbsent(module)
    }

    /**
     * Call from Application.onCreate. The listener is called once on the main thread:
     * onNautilusInitialized, or onNautilusInitializeFailed with [NautilusIllegalStateException]
     * when the backend says the app is not active or a config or identify call fails (network or
     * HTTP status; the cause kept), [NautilusCryptoException] when stored data can't be read back,
     * else the failure as it is.
     */
    fun initialize(app: Application, config: NautilusAppConfig, listener: NautilusGlobalEventListener) {
        // These are assigned before the coroutine starts, so modules started there can read them.
        application = app
        nautilusConfig = config
        appInfo = NautilusAppInfo.create(app)
        // Registered once per application object (a test host may create several in one process).
        if (callbacksApp !== app) {
            callbacksApp?.unregisterActivityLifecycleCallbacks(activityCallbacks)
            callbacksApp = app
            app.registerActivityLifecycleCallbacks(activityCallbacks)
            ProcessLifecycleOwner.get().lifecycle.removeObserver(processObserver)
            ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)
        }
        initialized = true

        scope.launch {
            // The steps run in order, and the first exception skips the rest, so an inactive app
            // never reaches NautilusIdentify.initialize.
            val result = runCatching {
                startModules()
                NautilusConfig.fetch()
                if (!NautilusConfig.isActive) {
                    throw NautilusIllegalStateException("the backend says the app is not active")
                }
                NautilusIdentify.initialize(app)
            }
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { listener.onNautilusInitialized() },
                    onFailure = {
                        Plank.w("NautilusApp initialize failed", it)
                        listener.onNautilusInitializeFailed(
                            if (it is IOException || it is MaBaasApiInvalidStatusCodeException) NautilusIllegalStateException(it.message, it) else it
                        )
                    }
                )
            }
        }
    }

    /** Starts every listed provider's module, highest priority first; a failing module is skipped. */
    private suspend fun startModules() {
        // Each name is loaded by reflection through its no-argument constructor. A class that is
        // missing or is not a NautilusModuleProvider is logged and left out.
        val providers = NautilusModuleProviders.classNames.mapNotNull { name ->
            runCatching { Class.forName(name).getDeclaredConstructor().newInstance() as NautilusModuleProvider }
                .onFailure { Plank.w("module provider $name not available", it) }
                .getOrNull()
        }
        // sortedBy is ascending, so the provider with the lowest initializePriority ordinal starts
        // first.
        providers.sortedBy { it.initializePriority.ordinal }.forEach { provider ->
            val module = provider.provideNautilusModule()
            // Only module.initialize is guarded. An exception from provideNautilusModule ends
            // startModules, and the whole start-up fails.
            try {
                module.initialize()
            } catch (e: Exception) {
                Plank.w("module ${module.javaClass.simpleName} failed to initialize", e)
            }
        }
    }

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Each module receives every activity callback, in the order the modules were added.
            modules.forEach { it.onActivityCreated(activity, savedInstanceState) }
        }

        override fun onActivityStarted(activity: Activity) {
            modules.forEach { it.onActivityStarted(activity) }
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivityRef = WeakReference(activity)
            modules.forEach { it.onActivityResumed(activity) }
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared only when the paused activity is still the current one, so a late pause of
            // an older activity can't erase a newer one.
            if (currentActivityRef?.get() == activity) currentActivityRef = null
            modules.forEach { it.onActivityPaused(activity) }
        }

        override fun onActivityStopped(activity: Activity) {
            modules.forEach { it.onActivityStopped(activity) }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            modules.forEach { it.onActivitySaveInstanceState(activity, outState) }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivityRef?.get() == activity) currentActivityRef = null
            modules.forEach { it.onActivityDestroyed(activity) }
        }
    }

    /**
     * Observes the whole process: onResume fires when the app comes to the foreground and onPause
     * when it leaves, and each is forwarded to every module.
     */
    private val processObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            modules.forEach { it.onResume() }
        }

        override fun onPause(owner: LifecycleOwner) {
            modules.forEach { it.onPause() }
        }
    }
}
