/*
 * A single callback that hands the application the SDK activity that found the SDK not ready, so
 * the app can restart.
 */
package com.seldedex.ma2.core

import android.app.Activity

/**
 * Implemented by the application: an SDK screen opened while the SDK is not ready asks it to
 * restart the app from its launcher.
 */
interface NautilusApplicationInterface {
    fun onActivityForceRestart(activity: Activity)
}
