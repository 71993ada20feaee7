package com.seldedex.ma2.maintenance

import android.app.Activity
import android.os.Bundle

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusCore
import com.seldedex.ma2.core.NautilusModule
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.core.NautilusUnavailableException
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.maintenance.api.MaintenanceApiClient
import com.seldedex.ma2.maintenance.api.MaintenanceApiClientImpl
import com.seldedex.ma2.maintenance.api.MaintenanceData
import com.seldedex.ma2.maintenance.config.NautilusMaintenanceConfig
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.tools.logging.Plank

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object NautilusMaintenance : NautilusModule, NautilusCore by NautilusApp {

    //region Constants

    private const val APP_DATA_FILE_JSON = "moduleapps-maintenance.json"

    //endregion

    //region Variables

    /**
     * Get configuration of [NautilusMaintenance]
     */
    internal val config: NautilusMaintenanceConfig by lazy { NautilusMaintenanceConfig(NautilusConfig) }

    private var checkMaintenanceListener: CheckMaintenanceListener? = null

    /**
     * Please access via this getter to limit the timing of creation.
     * Null when the client could not be created.
     */
    private val apiClient: MaintenanceApiClient? by lazy {
        // Any failure while building the client yields null, and lazy caches that null, so
        // creation is attempted only once per process.
        runCatching {
            // This runs on first use of apiClient, not during initialize, so it applies the log
            // level current at that moment.
            NetworkUtil.logLevel = nautilusLogLevel
            MaintenanceApiClientImpl(
                nautilusConfig.environment,
                shopAccountAppId,
                NetworkUtil.okHttpClient(
                    NetworkClientSettings(
                        config.networkTimeoutTime,
                    ),
                ),
            )
        }.getOrNull()
    }

    private var _moduleStatus: NautilusModuleStatus = NautilusModuleStatus.UNINITIALIZED

    /**
     * Serializes module initialization.
     */
    private val initializeMutex = Mutex()

    //endregion

    //region NautilusModule

    /**
     * Initialization processing for [NautilusMaintenance].
     *
     * Guarded by a Mutex so that the initialization is executed only once.
     */
    override suspend fun initialize(): Unit = withContext(context = Dispatchers.IO) {
        initializeMutex.withLock {
            if (NautilusApp.initialized) {
                // Registration happens on every call made while NautilusApp is initialized, even a
                // repeated one, because it comes before the status check.
                NautilusApp.addModule(module = NautilusMaintenance)

                if (_moduleStatus == NautilusModuleStatus.SUCCESS) {
                    Plank.w("initialize abort:already initialized")
                    // This leaves both the lock and withContext; withLock releases the mutex on
                    // this early return.
                    return@withContext
                }

                _moduleStatus = NautilusModuleStatus.SUCCESS
            } else {
                // Reset so that moduleStatus reports UNINITIALIZED after a failed attempt.
                _moduleStatus = NautilusModuleStatus.UNINITIALIZED

                throw IllegalStateException(
                    "NautilusMaintenance:NautilusApp is not initialized in this process. " +
                            "call \"NautilusApp.initialize(Context, NautilusConfig)\" first " +
                            "in Application.onCreate().}"
                )
            }
        }
    }

    /**
     * [NautilusModuleStatus] of [NautilusMaintenance].
     */
    override val moduleStatus: NautilusModuleStatus
        get() {
            // The stored status only records whether initialize succeeded. SUCCESS versus
            // RESTRICTED is recomputed from NautilusConfig.isActive on every read.
            return when (_moduleStatus) {
                NautilusModuleStatus.UNINITIALIZED -> NautilusModuleStatus.UNINITIALIZED
                else -> {
                    if (NautilusConfig.isActive) {
                        NautilusModuleStatus.SUCCESS
                    } else {
                        NautilusModuleStatus.RESTRICTED
                    }
                }
            }
        }

    /**
     * Its configuration file name of [NautilusMaintenance].
     */
    override val configFileName: String = APP_DATA_FILE_JSON

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onPause() {}

    override fun onResume() {}

    //endregion

    //region Public method

    @JvmStatic
    fun checkMaintenance() {
        // Without a client, the failure is reported on the caller's thread and no coroutine is
        // started.
        val client = apiClient ?: run {
            checkMaintenanceListener?.onCheckFailed(NautilusUnavailableException("NautilusMaintenance.apiClient is null. Initialization may have failed."))
            return
        }

        // Prepare coroutine exception handler
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
            checkMaintenanceListener?.onCheckFailed(throwable = exception)
        }
        // A new scope is created per call and not cancelled anywhere. Listener callbacks therefore
        // arrive on an IO thread, and any exception thrown by either API call reaches
        // onCheckFailed through the handler.
        CoroutineScope(Dispatchers.IO).launch(coroutineExceptionHandler) {
            // System maintenance check
            if (performSystemMaintenanceCheck(client)) {
                return@launch
            }

            // App maintenance check
            if (performAppMaintenanceCheck(client)) {
                return@launch
            }

            // No maintenance found
            notifyNoMaintenanceFound()
        }
    }

    /**
     * Performs a system maintenance check.
     *
     * @param client The API client used for maintenance verification.
     * @return true if system maintenance is detected, false otherwise.
     * @throws Exception if API call fails.
     */
    private suspend fun performSystemMaintenanceCheck(client: MaintenanceApiClient): Boolean {
        val maintenanceResult = client.getMaintenanceFile()
        // The listener hears nothing here when checkResult is false; the caller moves on to the
        // next check.
        if (maintenanceResult.checkResult) {
            checkMaintenanceListener?.onChecked(
                maintenanceResult.checkResult,
                NautilusMaintenanceStatus.SYSTEM_MAINTENANCE,
                maintenanceResult.maintenanceData?.convert()
            )
        }
        return maintenanceResult.checkResult
    }

    /**
     * Performs an application maintenance check.
     *
     * @param client The API client used for maintenance verification.
     * @return true if application maintenance is detected, false otherwise.
     * @throws Exception if API call fails.
     */
    private suspend fun performAppMaintenanceCheck(client: MaintenanceApiClient): Boolean {
        val appMaintenanceResult = client.getAppMaintenanceFile()
        if (appMaintenanceResult.checkResult) {
            checkMaintenanceListener?.onChecked(
                appMaintenanceResult.checkResult,
                NautilusMaintenanceStatus.INDIVIDUAL_MAINTENANCE,
                appMaintenanceResult.maintenanceData?.convert()
            )
        }
        return appMaintenanceResult.checkResult
    }

    /**
     * Notifies that no maintenance was found.
     */
    private fun notifyNoMaintenanceFound() {
        // A null status and null data together mean neither check found maintenance.
        checkMaintenanceListener?.onChecked(
            checkResult = false,
            status = null,
            maintenanceData = null
        )
    }

    @JvmStatic
    fun setCheckMaintenanceListener(listener: CheckMaintenanceListener?) {
        // The listener is read each time a callback fires, so replacing it during a running check
        // redirects the remaining callbacks.
        checkMaintenanceListener = listener
    }

    //endregion

    //region Extension

    /**
     * Converts API's MaintenanceData to NautilusMaintenanceData.
     *
     * @receiver MaintenanceData The maintenance data from API.
     * @return NautilusMaintenanceData Converted maintenance data.
     */
    private fun MaintenanceData.convert(): NautilusMaintenanceData {
        // Only toDatetime may be absent, giving an open-ended period; fromDatetime is always
        // wrapped.
        return NautilusMaintenanceData(
            NautilusZonedDateTime(this.fromDatetime),
            this.toDatetime?.let { NautilusZonedDateTime(it) },
            this.maintenanceTitle,
            this.maintenanceMessage,
            this.extData
        )
    }

    //endregion

    //region Public interface

    /**
     * The listener to perform processing after checking maintenance.
     */
    interface CheckMaintenanceListener {
        /**
         * Called when it is checked whether maintenance execution is set.
         *
         * @param checkResult Result value that the check was performed correctly
         * @param status Maintenance status
         * @param maintenanceData Value of maintenance data extracted from JSON file
         */
        fun onChecked(checkResult: Boolean, status: NautilusMaintenanceStatus?, maintenanceData: NautilusMaintenanceData?)

        /**
         * Receives the exception from a failed API call, or NautilusUnavailableException when the
         * client could not be created.
         */
        fun onCheckFailed(throwable: Throwable)
    }

    //endregion
}
