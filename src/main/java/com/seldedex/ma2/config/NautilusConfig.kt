/*
 * Holds the backend app config in two stages. fetch stores the latest answer, and activate copies
 * its values into the map that getValueForKey reads, so new values take effect only when activate
 * runs. The module status and the active flag follow the fetched answer straight away. reload runs
 * both steps on a background scope.
 */
package com.seldedex.ma2.config

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.server_time.NautilusServerTime
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The app config fetched from the backend during NautilusApp.initialize. Fetched values are read
 * through [getValueForKey] once [activate] has applied them; until then every key gives its
 * default.
 */
object NautilusConfig {
    private const val API_VERSION = "1"
    private const val NETWORK_TIMEOUT_SECONDS = 10

    /**
     * Volatile because fetch and reload write from IO threads while readers may be on any thread.
     */
    @Volatile
    private var fetched: AppConfigResponse? = null

    @Volatile
    private var activeValues: Map<String, Any?> = emptyMap()

    /**
     * SupervisorJob keeps a failed reload from cancelling the scope for later reloads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** True once a config has been fetched (whether or not the app is active). */
    fun isReady(): Boolean = fetched != null

    /** What the backend said in the last fetch; false before any. */
    val isActive: Boolean
        get() = fetched?.active ?: false

    val moduleStatus: NautilusModuleStatus
        get() = when {
            fetched == null -> NautilusModuleStatus.UNINITIALIZED
            isActive -> NautilusModuleStatus.SUCCESS
            else -> NautilusModuleStatus.RESTRICTED
        }

    /** Applies the last fetched values. */
    fun activate() {
        // Before any fetch this does nothing, so every key keeps returning its default.
        fetched?.let { activeValues = it.values }
    }

    /** Fetches the config again in the background and applies it when it arrives. */
    fun reload() {
        scope.launch {
            try {
                fetch()
                activate()
            } catch (e: Exception) {
                // On failure, the previously fetched and active values stay in place.
                Plank.w("NautilusConfig reload failed", e)
            }
        }
    }

    /** The active value of [key], or [default] when the key is missing or null. */
    fun getValueForKey(key: String, default: Any?): NautilusConfigValue =
        NautilusConfigValue(activeValues[key] ?: default)

    /**
     * Fetches the config; throws [MaBaasApiInvalidStatusCodeException] on an error status and the
     * network failure otherwise. Also sets the server clock from the answer's Date header.
     */
    internal suspend fun fetch() {
        val response = api().getAppConfig(
            baasStage = NautilusApp.nautilusConfig.environment.baasStage,
            version = API_VERSION,
            userAgent = NautilusApp.appInfo.userAgent,
            apiKey = NautilusApp.nautilusConfig.apiKey
        )
        val body = response.body()
        // An error status and a 2xx answer with an empty body are treated the same way, and both
        // leave fetched unchanged.
        if (!response.isSuccessful || body == null) {
            throw MaBaasApiInvalidStatusCodeException(HttpException(response))
        }
        // Only a successful answer sets the server clock; a missing Date header leaves the clock
        // as it was.
        response.headers().getDate("Date")?.let { NautilusServerTime.setServerTime(it.time) }
        // Stored last, so nothing is kept from a failed fetch; the new values stay inactive until
        // activate is called.
        fetched = body
    }

    private fun api(): ConfigApi {
        // Built on every fetch from whatever environment is current at that moment.
        val baseUrl = NetworkUtil.baseUrl("config", NautilusApp.nautilusConfig.environment)
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(NETWORK_TIMEOUT_SECONDS)))
            .create(ConfigApi::class.java)
    }
}
