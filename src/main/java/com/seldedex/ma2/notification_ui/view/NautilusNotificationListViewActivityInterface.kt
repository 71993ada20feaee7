/*
 * Lets an activity host the unfiltered push box list. `Builder` makes the intent that opens such
 * an activity. The default `transactNotificationListViewFragment` puts the list fragment into a
 * container of the activity, replacing whatever is there. The method casts `this` to
 * `FragmentActivity`, so any implementer must be one or the call throws.
 */
package com.seldedex.ma2.notification_ui.view

import android.content.Context
import android.content.Intent
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity

/**
 * An activity showing the push box list.
 */
interface NautilusNotificationListViewActivityInterface {
    interface Builder {
        fun createIntent(context: Context): Intent
    }

    /** Puts the push box list into [containerId] of this activity. */
    fun transactNotificationListViewFragment(@IdRes containerId: Int) {
        (this as FragmentActivity).supportFragmentManager.beginTransaction()
            .replace(containerId, NautilusNotificationListViewFragment.newInstance())
            .commit()
    }
}
