package com.seldedex.ma2.notification

import android.content.Context
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the push device registration off the main thread (a background coroutine in place of a
 * WorkManager worker); the outcome is only logged.
 */
object NautilusMessagingWorkerManager {
    @JvmStatic
    fun enqueueRegistrationWorker(@Suppress("UNUSED_PARAMETER") context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { NautilusNotification.register(null) }
                .onSuccess { Plank.d("registration worker: device id = $it") }
                .onFailure { Plank.w("registration worker failed", it) }
        }
    }
}
