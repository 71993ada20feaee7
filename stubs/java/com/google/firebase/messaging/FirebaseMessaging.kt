// Stand-in for Firebase Cloud Messaging (firebase-messaging, not on Maven Central): the push service.
// It gives this install a push token and, when a message is pushed to the device (deliver), hands it
// to the app's FirebaseMessagingService (the service declared for MESSAGING_EVENT in the manifest),
// as the real service does. Called members only.
package com.google.firebase.messaging

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.util.UUID

/**
 * Built from a map; the real one wraps a Bundle.
 */
class RemoteMessage(val data: Map<String, String>)

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null

    internal fun receive(context: Context, message: RemoteMessage) {
        attachBaseContext(context)
        // Called on the caller's thread here; the real service calls onMessageReceived on a
        // background thread.
        onMessageReceived(message)
    }
}

class FirebaseMessaging private constructor() {
    /** This install's push token (the real one hands it out through a Task). */
    val token: String = UUID.randomUUID().toString()

    /** What the push service does when [data] is pushed to this device. */
    fun deliver(context: Context, data: Map<String, String>) {
        val intent = Intent(ACTION_MESSAGING_EVENT).setPackage(context.packageName)
        val name = context.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo?.name ?: return
        val service = Class.forName(name).getDeclaredConstructor().newInstance() as FirebaseMessagingService
        service.receive(context.applicationContext, RemoteMessage(data))
    }

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
