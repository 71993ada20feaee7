/*
 * Keeps app-wide flags in one preferences file read through NautilusApp.application, so nothing
 * works before the app is initialized. saveAppLaunchParams records how the launcher was opened and
 * clearAppLaunchParams forgets it; the getters read those values back. runningState compares
 * versions once per process and sets the reload flag that needReloadConfig reads. The update
 * dialogs send the user to the store page.
 */
package com.seldedex.ma2.apputil

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.tools.logging.Plank

/**
 * App-wide settings kept in shared preferences: how the app was launched (until the foreground
 * event has reported it), the running state of this process, and whether the config must be
 * reloaded. Available once NautilusApp.initialize has been called.
 */
object AppSettings {
    private const val PREFS = "ma2_app_settings"
    private const val KEY_LAUNCH_TYPE = "launch_type"
    private const val KEY_PUSH_ID = "launch_push_id"
    private const val KEY_PUSH_TITLE = "launch_push_title"
    private const val KEY_PUSH_COMMAND = "launch_push_command"
    private const val KEY_URL = "launch_url"
    private const val KEY_APP_VERSION = "app_version"
    private const val KEY_NEED_RELOAD_CONFIG = "need_reload_config"

    /** Backend the app uses. */
    val defaultDevelopmentEnvironment: DevelopmentEnvironment = DevelopmentEnvironment.PUBLIC_PRODUCTION

    /** Content category shown on the top screen (config "custom_top_content_category_id"). */
    val customTopContentCategoryId: Int
        get() = NautilusConfig.getValueForKey("custom_top_content_category_id", 1).intValue ?: 1

    /**
     * Looked up on every access; no preferences object is cached here.
     */
    private val prefs
        get() = NautilusApp.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val appLaunchType: AppLaunchType
        get() = prefs.getString(KEY_LAUNCH_TYPE, null)?.let { runCatching { AppLaunchType.valueOf(it) }.getOrNull() }
            ?: AppLaunchType.NORMAL

    val appLaunchPushId: String?
        get() = prefs.getString(KEY_PUSH_ID, null)

    val appLaunchPushTitle: String?
        get() = prefs.getString(KEY_PUSH_TITLE, null)

    val appLaunchPushCommand: String?
        get() = prefs.getString(KEY_PUSH_COMMAND, null)

    val appLaunchUrl: Uri?
        get() = prefs.getString(KEY_URL, null)?.let { Uri.parse(it) }

    /**
     * Keeps how the launcher activity was opened: push params from LaunchedParams.createBundle,
     * else URL-scheme data, else a normal launch.
     */
    fun saveAppLaunchParams(intent: Intent) {
        // Push params take priority over a URL; an intent holding both counts as a push.
        val push = LaunchedParams.fromBundle(intent.extras)
        val url = intent.data
        val type = when {
            push != null -> AppLaunchType.PUSH_NOTIFICATION
            url != null -> AppLaunchType.URL_SCHEME
            else -> AppLaunchType.NORMAL
        }
        prefs.edit()
            .putString(KEY_LAUNCH_TYPE, type.name)
            .putString(KEY_PUSH_ID, push?.pushId)
            .putString(KEY_PUSH_TITLE, push?.pushTitle)
            .putString(KEY_PUSH_COMMAND, push?.command)
            .putString(KEY_URL, if (push == null) url?.toString() else null)
            .apply()
    }

    /** Forgets the launch params, so later foreground events report a normal launch. */
    fun clearAppLaunchParams() {
        prefs.edit()
            .remove(KEY_LAUNCH_TYPE)
            .remove(KEY_PUSH_ID)
            .remove(KEY_PUSH_TITLE)
            .remove(KEY_PUSH_COMMAND)
            .remove(KEY_URL)
            .apply()
    }

    /**
     * Decided once per process by comparing the app version with the one stored at the last
     * launch; an update also marks the config for reloading.
     */
    val runningState: AppRunningState by lazy {
        val current = NautilusApp.appInfo.appVersion
        val last = prefs.getString(KEY_APP_VERSION, null)
        val state = when (last) {
            // Example: nothing stored gives INITIAL_LAUNCH, "1.2.0" stored with "1.3.0" running
            // gives VERSION_UP, and equal strings give USUALLY; a downgrade also counts as
            // VERSION_UP.
            null -> AppRunningState.INITIAL_LAUNCH
            current -> AppRunningState.USUALLY
            else -> AppRunningState.VERSION_UP
        }
        // The first apply is Kotlin's scope function adding the reload flag to the same editor;
        // the second is the editor's apply that writes both values.
        prefs.edit().putString(KEY_APP_VERSION, current).apply {
            if (state == AppRunningState.VERSION_UP) putBoolean(KEY_NEED_RELOAD_CONFIG, true)
        }.apply()
        state
    }

    var needReloadConfig: Boolean
        get() {
            // Touching runningState first makes sure a version change has set the flag before it
            // is read.
            runningState
            return prefs.getBoolean(KEY_NEED_RELOAD_CONFIG, false)
        }
        set(value) {
            prefs.edit().putBoolean(KEY_NEED_RELOAD_CONFIG, value).apply()
        }

    /** A dialog that can't be dismissed: its button opens the app's store page. */
    fun showUpdateRequiredDialog(activity: FragmentActivity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.ma2_app_update_required_dialog_title)
            .setMessage(R.string.ma2_app_update_required_dialog_message)
            .setPositiveButton(R.string.ma2_app_update_dialog_update_button) { _, _ ->
                openStore(activity)
                // The task is ended even when no store opened, so the app cannot be used past this
                // dialog.
                activity.finishAndRemoveTask()
            }
            .setCancelable(false)
            .show()
    }

    /** Offers the store page; "later" and back call [listener]. */
    fun showUpdateAvailableDialog(activity: FragmentActivity, listener: UpdateAvailableDialogListener) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.ma2_app_update_available_dialog_title)
            .setMessage(R.string.ma2_app_update_available_dialog_message)
            .setPositiveButton(R.string.ma2_app_update_dialog_update_button) { _, _ -> openStore(activity) }
            .setNegativeButton(R.string.ma2_app_update_available_dialog_later_button) { _, _ -> listener.onCancel() }
            .setOnCancelListener { listener.onCancel() }
            .show()
    }

    /** Opens the app's page in the device's app store, if there is one. */
    private fun openStore(activity: Activity) {
        try {
            // The market scheme is handled by the device's store app; without one the start throws
            // ActivityNotFoundException.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
        } catch (e: ActivityNotFoundException) {
            Plank.w("no app store", e)
        }
    }

    interface UpdateAvailableDialogListener {
        fun onCancel()
    }
}
