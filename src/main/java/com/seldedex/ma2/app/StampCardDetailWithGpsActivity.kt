/*
 * Stamp card detail screen that supplies the device location for GPS check-ins. It also holds the
 * requestGpsLocation helper that the other location screens share.
 */
package com.seldedex.ma2.app

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardDetailViewActivity

/** スタンプカード詳細 with the device location for GPS check-ins. */
class StampCardDetailWithGpsActivity : NautilusStampCardDetailViewActivity(), NautilusLocationProvider {
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) = requestGpsLocation(callback)
}

/**
 * The device's location through LocationManager: the last known one, else a current fix. Without a
 * location permission (precise or approximate) it asks for it and reports a failure (the user tries
 * again once allowed).
 */
internal fun Activity.requestGpsLocation(callback: NautilusLocationProvider.Callback) {
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // Either permission is enough. With neither, it asks using request code 0 and fails at once
    // rather than waiting for the user's answer.
    if (permissions.none { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
        requestPermissions(permissions, 0)
        callback.onFailureUpdateLocation(SecurityException("location permission not granted"))
        return
    }
    try {
        val manager = getSystemService(LocationManager::class.java)
        // A cached fix from any enabled provider, taken in getProviders order, answers
        // immediately, and the return then ends the function.
        manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }?.let { return callback.onSuccessUpdateLocation(it) }
        // GPS is preferred over network for a fresh fix; if neither is enabled, the request fails.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { manager.isProviderEnabled(it) }
            ?: return callback.onFailureUpdateLocation(IllegalStateException("no location provider enabled"))
        // The fix is delivered on the main thread. A null fix is reported as a failure with no
        // exception.
        LocationManagerCompat.getCurrentLocation(manager, provider, null, ContextCompat.getMainExecutor(this)) { location ->
            if (location != null) callback.onSuccessUpdateLocation(location) else callback.onFailureUpdateLocation(null)
        }
    } catch (e: SecurityException) {
        // A permission revoked between the check and the call ends up here.
        callback.onFailureUpdateLocation(e)
    }
}
