package com.seldedex.ma2.notification_ui.view

/**
 * Handles a tap on a push in the push box; returns true when it handled it.
 */
interface NautilusNotificationListItemOnClickListener {
    fun onClickNotification(remoteMessage: RemoteMessageForView): Boolean
}
