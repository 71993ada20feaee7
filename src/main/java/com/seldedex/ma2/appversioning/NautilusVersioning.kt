/*
 * Checks the app version against the backend and reports one of five outcomes to a Callback.
 * checkVersion calls the versioning API on an IO coroutine, picks the outcome there and runs it on
 * the main thread; HTTP errors have their body parsed for an error code and message.
 * compareVersions orders dotted version strings numerically and decides between required,
 * available and no update.
 */
package com.seldedex.ma2.appversioning

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The backend's answer to a failed version call.
 */
data class VersioningApiError(
    override val statusCode: Int?,
    override val errorCode: String?,
    override val errorMessage: String?
) : MaBaasApiErrorResponse

/**
 * Filled by Moshi's Kotlin adapter; a reply missing either version fails parsing and ends in
 * onFailureCheckAppVersion.
 */
internal data class VersionInfoResponse(
    val requiredVersion: String,
    val latestVersion: String
)

internal interface VersioningApi {
    @GET("versioning/v1/version")
    suspend fun getVersion(@Query("platform") platform: String, @Query("appId") appId: String): VersionInfoResponse
}

/**
 * Compares the app's version with the backend's required and latest versions.
 */
object NautilusVersioning {

    private const val NETWORK_TIMEOUT_SECONDS = 10

    interface Callback {
        fun onAppUpdateRequired()
        fun onAppUpdateAvailable()
        fun onNoUpdateAvailable()
        fun onApiProcessFailureCheckAppVersion(error: VersioningApiError)
        fun onFailureCheckAppVersion(exception: Exception)
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Built on first use, so NautilusApp.nautilusConfig must be ready before the first check.
     */
    private val api: VersioningApi by lazy {
        val baseUrl = NetworkUtil.baseUrl("versioning", NautilusApp.nautilusConfig.environment)
        NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(NETWORK_TIMEOUT_SECONDS)))
            .create(VersioningApi::class.java)
    }

    /**
     * Asks the backend for the versions and tells [callback] on the main thread: required when the
     * app is older than the required version, available when older than the latest one.
     */
    fun checkVersion(callback: Callback) {
        CoroutineScope(Dispatchers.IO).launch {
            // The outcome is picked on the IO thread and only run later, so every callback method
            // is called on the main thread.
            val outcome: () -> Unit = try {
                val info = api.getVersion("android", NautilusApp.shopAccountAppId)
                val current = NautilusApp.appInfo.appVersion
                when {
                    // Required is tested first: with "1.9" running, required "1.10" and latest
                    // "2.0", only onAppUpdateRequired is called.
                    compareVersions(current, info.requiredVersion) < 0 -> callback::onAppUpdateRequired
                    compareVersions(current, info.latestVersion) < 0 -> callback::onAppUpdateAvailable
                    else -> callback::onNoUpdateAvailable
                }
            } catch (e: HttpException) {
                val error = runCatching {
                    // An error body that is missing or not the expected JSON gives null instead of
                    // a second exception.
                    e.response()?.errorBody()?.source()?.let { moshi.adapter(ErrorBody::class.java).fromJson(it) }
                }.getOrNull()
                // Without a message in the body, the HTTP status message is used.
                val apiError = VersioningApiError(e.code(), error?.errorCode, error?.errorMessage ?: e.message())
                ({ callback.onApiProcessFailureCheckAppVersion(apiError) })
            } catch (e: Exception) {
                ({ callback.onFailureCheckAppVersion(e) })
            }
            withContext(Dispatchers.Main) { outcome() }
        }
    }

    internal data class ErrorBody(val errorCode: String?, val errorMessage: String?)

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); missing parts count as 0. */
    internal fun compareVersions(a: String, b: String): Int {
        /**
         * Each part keeps only its leading digits: "2-beta" counts as 2, while "rc1" or a digit
         * run too long for an Int counts as 0.
         */
        val x = a.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        /**
         * Shorter lists are padded with 0, so "1.2" equals "1.2.0".
         */
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
