/*
 * Shows banners through one cached carousel view and keeps a log of banner actions as a JSON list
 * in preferences. recordAction appends to that list and flushBannerActionLog sends it, then
 * removes only what was sent; both run on the main thread, so the read-modify-write of the stored
 * list is never interleaved. Failed sends leave the log as it was for the next flush.
 */
package com.seldedex.ma2.banner

import android.content.Context
import com.seldedex.ma2.banner.api.BannerActionLog
import com.seldedex.ma2.banner.api.BannerApiClient
import com.seldedex.ma2.banner.api.BannerApiClientImpl
import com.seldedex.ma2.banner.api.SendBannerLogRequest
import com.seldedex.ma2.banner.view.NautilusBannerCarouselView
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Banners: the carousel view that shows them, and the log of banner views and taps, kept on the
 * device until [flushBannerActionLog] sends it to the server.
 */
object NautilusBanner {
    interface SendBannerLogResponseListener {
        fun onSuccess(result: Unit)

        fun onApiProcessFailure(error: BannerApiError)

        fun onFailure(exception: Exception)
    }

    private const val PREFERENCES_NAME = "ma2_banner"
    private const val KEY_ACTION_LOG = "action_log"

    /**
     * SupervisorJob keeps one failed flush from cancelling the scope for later ones; Main makes
     * every listener call land on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal val apiClient: BannerApiClient by lazy { BannerApiClientImpl(NautilusApp.nautilusConfig.environment) }

    private val logAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        .adapter<List<BannerActionLog>>(Types.newParameterizedType(List::class.java, BannerActionLog::class.java))

    /**
     * Holds one view only: asking with another context builds a new carousel and forgets the old
     * one.
     */
    private var carouselView: NautilusBannerCarouselView? = null

    /** The carousel of [context], made once; it loads its banners each time its category is set. */
    fun getBannerCarouselView(context: Context): NautilusBannerCarouselView? =
        carouselView?.takeIf { it.context === context } ?: NautilusBannerCarouselView(context).also { carouselView = it }

    /** Keeps one banner action ("view" or "tap") in the on-device log. Main thread only. */
    internal fun recordAction(bannerId: Int, action: String) {
        // The whole list is read, extended and written back on every action.
        saveLog(loadLog() + BannerActionLog(bannerId, action, DatetimeUtil.now()))
    }

    /**
     * Sends the kept log to the server and drops what was sent; an empty log succeeds at once.
     * The listener is called on the main thread.
     */
    fun flushBannerActionLog(listener: SendBannerLogResponseListener) {
        // The flush runs on the main thread apart from the network call, so it does not interleave
        // with recordAction.
        scope.launch {
            val logs = loadLog()
            if (logs.isEmpty()) {
                listener.onSuccess(Unit)
                return@launch
            }
            try {
                // The IO dispatcher keeps the network call off the main thread; the coroutine
                // resumes on Main afterwards.
                withContext(Dispatchers.IO) { apiClient.sendBannerLog(NautilusApp.pid, SendBannerLogRequest(logs)) }
                // Actions kept while the call ran come after the sent ones and stay.
                saveLog(loadLog().drop(logs.size))
                listener.onSuccess(Unit)
            } catch (e: MaBaasApiInvalidStatusCodeException) {
                // Caught before the general case so a server error answer reaches the API-failure
                // callback with its status and codes.
                listener.onApiProcessFailure(BannerApiError(e.statusCode, e.errorCode, e.errorMessage))
            } catch (e: Exception) {
                listener.onFailure(e)
            }
        }
    }

    private fun preferences() = NautilusApp.application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private fun loadLog(): List<BannerActionLog> =
        preferences().getString(KEY_ACTION_LOG, null)?.let { runCatching { logAdapter.fromJson(it) }.getOrNull() } ?: emptyList()

    private fun saveLog(logs: List<BannerActionLog>) {
        preferences().edit().putString(KEY_ACTION_LOG, logAdapter.toJson(logs)).apply()
    }
}
