/*
 * Helpers for SDK screens: a start-up guard that hands an uninitialized SDK back to the
 * application, and a back-navigation test based on the fragment back stack and the task.
 */
package com.seldedex.ma2.view.ktx

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus

object ActivityUtils {
    /**
     * For an SDK screen's onCreate: when the SDK is not initialized, asks the application to
     * restart the app and returns true (the screen must stop setting itself up).
     */
    fun checkModuleStatusOnActivityCreate(activity: Activity): Boolean {
        // Only UNINITIALIZED stops the screen. If the application does not implement
        // NautilusApplicationInterface nothing is asked, yet true is still returned.
        if (NautilusConfig.moduleStatus == NautilusModuleStatus.UNINITIALIZED) {
            (activity.application as? NautilusApplicationInterface)?.onActivityForceRestart(activity)
            return true
        }
        return false
    }
}

/**
 * True when going back leaves this screen for another one: a fragment back stack entry to pop,
 * or an activity below it in the task.
 */
fun AppCompatActivity.canGoBack(): Boolean =
    supportFragmentManager.backStackEntryCount > 0 || !isTaskRoot
