package com.seldedex.ma2.app

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardDetailViewActivity

/** スタンプカード詳細 with the device location for GPS check-ins. */
class StampCardDetailWithGpsActivity : NautilusStampCardDetailViewActivity(), NautilusLocationProvider {
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) = requestGpsLocation(callback)
}

/**
 * The device's last known location through LocationManager. Without the location permission it asks
 * for it and reports a failure (the user checks in again once allowed).
 */
internal fun Activity.requestGpsLocation(callback: NautilusLocationProvider.Callback) {
    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 0)
        callback.onFailureUpdateLocation(SecurityException("location permission not granted"))
        return
    }
    val manager = getSystemService(LocationManager::class.java)
    val location = manager?.getProviders(true)?.firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
    if (location != null) callback.onSuccessUpdateLocation(location) else callback.onFailureUpdateLocation(null)
}
