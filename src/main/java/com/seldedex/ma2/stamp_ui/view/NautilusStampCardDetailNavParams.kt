/*
 * Writes and reads the bundle that opens the stamp card detail screen: createBundle stores typed
 * values, and parse reads them back loosely.
 */
package com.seldedex.ma2.stamp_ui.view

import android.os.Bundle

/**
 * Parameters of the stamp card detail screen. [isSingle]: opened on its own (back arrow) rather than
 * from the list (close button). [pushId]: the notification it was opened from, if any.
 * Ids may come as Int or as text (route parameters).
 */
class NautilusStampCardDetailNavParams(val stampCardId: Int, val isSingle: Boolean, val pushId: Int?) {
    companion object {
        const val KEY_STAMP_CARD_ID = "stamp_id"
        const val KEY_IS_SINGLE = "is_single"
        const val KEY_PUSH_ID = "push_id"

        fun createBundle(stampCardId: Int, isSingle: Boolean = true, pushId: Int? = null): Bundle = Bundle().apply {
            putInt(KEY_STAMP_CARD_ID, stampCardId)
            putBoolean(KEY_IS_SINGLE, isSingle)
            // When pushId is null the key is left out entirely, so parse finds nothing and returns
            // null.
            pushId?.let { putInt(KEY_PUSH_ID, it) }
        }

        /**
         * A missing isSingle defaults to true, while a missing or non-numeric card id gives 0,
         * e.g. "7" gives 7.
         */
        @Suppress("DEPRECATION")
        fun parse(bundle: Bundle): NautilusStampCardDetailNavParams = NautilusStampCardDetailNavParams(
            stampCardId = bundle.get(KEY_STAMP_CARD_ID)?.toString()?.toIntOrNull() ?: 0,
            isSingle = bundle.getBoolean(KEY_IS_SINGLE, true),
            pushId = bundle.get(KEY_PUSH_ID)?.toString()?.toIntOrNull()
        )
    }
}
