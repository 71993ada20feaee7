package com.seldedex.ma2.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the pushes the push service delivers (declared in the manifest for its
 * MESSAGING_EVENT action) and shows them as notifications.
 */
class NautilusMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        NautilusNotificationHandler.showNotification(applicationContext, message.data)
    }
}
