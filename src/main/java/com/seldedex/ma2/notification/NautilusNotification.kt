package com.seldedex.ma2.notification

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.firebase.messaging.FirebaseMessaging
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.notification.api.NotificationApiClient
import com.seldedex.ma2.notification.api.NotificationApiClientImpl
import com.seldedex.ma2.notification.api.PushHistory
import com.seldedex.ma2.notification.api.RegisterDeviceRequest
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * プッシュ通知のデバイス登録と通知履歴 (プッシュボックス) を扱う。
 * The device id the backend hands out is kept in this install's preferences.
 */
object NautilusNotification {

    private const val PREFERENCES_NAME = "nautilus_notification"
    private const val KEY_DEVICE_ID = "device_id"
    private const val NETWORK_TIMEOUT_SECONDS = 30

    /**
     * Result of a registration, on the main thread: the device id for [registerInstallId], Unit
     * for [registerNotificationDevice].
     */
    interface NotificationDeviceRegistrationResponseListener<T> {
        fun onSuccess(result: T)
        fun onApiProcessFailure(error: NotificationApiError)
        fun onFailure(exception: Exception)
    }

    private val apiClient: NotificationApiClient by lazy {
        NotificationApiClientImpl(NautilusApp.nautilusConfig.environment, NETWORK_TIMEOUT_SECONDS)
    }

    /** One registration at a time, so a second one updates the device the first created. */
    private val registerMutex = Mutex()

    /** Bumped when a push is removed from the history, so shown lists reload. */
    internal val historyChanged = MutableLiveData(0)

    private val preferences
        get() = NautilusApp.application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The id the backend gave this install, or null before a registration succeeded. */
    @JvmStatic
    fun getNotificationDeviceId(): String? = preferences.getString(KEY_DEVICE_ID, null)

    /** Registers this install's push token (updating the device already registered, if any). */
    @JvmStatic
    fun registerNotificationDevice(listener: NotificationDeviceRegistrationResponseListener<Unit>) =
        respond(listener) { register(null); Unit }

    /** Registers this install under the install id of an older app; the result is the device id. */
    @JvmStatic
    fun registerInstallId(installId: String, listener: NotificationDeviceRegistrationResponseListener<String>) =
        respond(listener) { register(installId) }

    internal suspend fun register(installId: String?): String = registerMutex.withLock {
        val request = RegisterDeviceRequest(FirebaseMessaging.getInstance().token, getNotificationDeviceId(), installId)
        val deviceId = apiClient.registerDevice(NautilusApp.pid, request).deviceId
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply()
        deviceId
    }

    internal suspend fun getHistories(): List<PushHistory> = apiClient.getHistories(getNotificationDeviceId()).histories

    internal suspend fun getHistory(pushId: Int): PushHistory = apiClient.getHistory(getNotificationDeviceId(), pushId)

    /** Removes the push the user chose to delete elsewhere (NautilusApp.deletePushId), if any. */
    internal suspend fun deletePendingPushId() {
        val pushId = NautilusApp.deletePushId ?: return
        NautilusApp.deletePushId = null
        apiClient.deleteHistory(getNotificationDeviceId(), pushId)
        withContext(Dispatchers.Main) { historyChanged.value = (historyChanged.value ?: 0) + 1 }
    }

    private fun <T> respond(listener: NotificationDeviceRegistrationResponseListener<T>, call: suspend () -> T) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = runCatching { call() }
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { listener.onSuccess(it) },
                    onFailure = {
                        when (it) {
                            is MaBaasApiInvalidStatusCodeException ->
                                listener.onApiProcessFailure(NotificationApiError(it.statusCode, it.errorCode, it.errorMessage))
                            is Exception -> listener.onFailure(it)
                            else -> throw it
                        }
                    }
                )
            }
        }
    }
}
