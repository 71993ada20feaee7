/*
 * Holds the one process-wide tap listener for the push box. The app sets it through the static
 * setter, and the list fragment reads it on every tap, so a change applies to the next tap.
 */
package com.seldedex.ma2.notification_ui

import com.seldedex.ma2.notification_ui.view.NautilusNotificationListItemOnClickListener

/**
 * Settings of the push box screens.
 */
object NautilusNotificationUi {
    /** Gets a tap on a push in the push box first; when it returns false the push's own detail opens. */
    internal var listItemOnClickListener: NautilusNotificationListItemOnClickListener? = null
        /**
         * Only `setNotificationListItemOnClickListener` can change it; other code in the module
         * reads it only.
         */
        private set

    @JvmStatic
    fun setNotificationListItemOnClickListener(listener: NautilusNotificationListItemOnClickListener?) {
        listItemOnClickListener = listener
    }
}
