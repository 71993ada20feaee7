/*
 * Carries the push id to the detail screen in a Bundle; `createBundle` and `parse` must use the
 * same `KEY_PUSH_ID`.
 */
package com.seldedex.ma2.notification_ui.view

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * Arguments of the disaster information (L-alert) detail: the push to show.
 */
data class NautilusNotificationDisasterDetailNavParams(val pushId: Int) {
    companion object {
        private const val KEY_PUSH_ID = "pushId"

        @JvmStatic
        fun createBundle(pushId: Int): Bundle = bundleOf(KEY_PUSH_ID to pushId)

        @JvmStatic
        fun parse(bundle: Bundle) = NautilusNotificationDisasterDetailNavParams(bundle.getInt(KEY_PUSH_ID))
    }
}
