/*
 * Carries a tapped push notification's data to the launcher activity as intent extras:
 * createBundle writes them under fixed keys and fromBundle reads them back, which
 * AppSettings.saveAppLaunchParams uses to tell a push launch apart.
 */
package com.seldedex.ma2.apputil

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * What a push notification tap hands to the launcher activity.
 */
data class LaunchedParams(
    val command: String,
    val pushId: String?,
    val pushIdType: String?,
    val pushTitle: String?
) {
    companion object {
        private const val KEY_COMMAND = "ma2_launched_push_command"
        private const val KEY_PUSH_ID = "ma2_launched_push_id"
        private const val KEY_PUSH_ID_TYPE = "ma2_launched_push_id_type"
        private const val KEY_PUSH_TITLE = "ma2_launched_push_title"

        @JvmStatic
        fun createBundle(command: String, pushId: String?, pushIdType: String?, pushTitle: String?): Bundle = bundleOf(
            KEY_COMMAND to command,
            KEY_PUSH_ID to pushId,
            KEY_PUSH_ID_TYPE to pushIdType,
            KEY_PUSH_TITLE to pushTitle
        )

        /** The push params in [bundle], or null when it did not come from a push. */
        @JvmStatic
        fun fromBundle(bundle: Bundle?): LaunchedParams? {
            // The command decides: a bundle without it counts as no push, whatever other keys it
            // holds.
            val command = bundle?.getString(KEY_COMMAND) ?: return null
            return LaunchedParams(command, bundle.getString(KEY_PUSH_ID), bundle.getString(KEY_PUSH_ID_TYPE), bundle.getString(KEY_PUSH_TITLE))
        }
    }
}
