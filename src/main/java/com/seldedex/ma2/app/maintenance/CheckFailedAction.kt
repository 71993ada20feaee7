/*
 * Stores a check-failed choice in a bundle as its constant name and reads it back.
 */
package com.seldedex.ma2.app.maintenance

import android.os.Bundle

/**
 * What the user chose in a check-failed dialog; travels in the dialog's fragment result.
 */
enum class CheckFailedAction {
    RETRY_MAINTENANCE_CHECK,
    RETRY_UPDATE_CHECK,
    FINISH_APP;

    /**
     * For example, FINISH_APP gives {checkFailedAction="FINISH_APP"}. parse turns a missing, null
     * or unknown name into null.
     */
    fun toBundle(): Bundle = Bundle().apply { putString(KEY, name) }

    companion object {
        private const val KEY = "checkFailedAction"

        /** The action in [bundle], or null when it holds none. */
        fun parse(bundle: Bundle?): CheckFailedAction? =
            bundle?.getString(KEY)?.let { name -> values().firstOrNull { it.name == name } }
    }
}
