package com.seldedex.ma2.app

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.view.AbstractNautilusShopSearchViewActivity

/**
 * 店舗検索画面。現在地は Android の LocationManager から取得する。
 */
class ShopSearchWithGpsActivity : AbstractNautilusShopSearchViewActivity() {

    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (permissions.none { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            // 許可後にもう一度操作してもらう
            ActivityCompat.requestPermissions(this, permissions, 0)
            callback.onFailureUpdateLocation(SecurityException("location permission not granted"))
            return
        }
        try {
            val locationManager = getSystemService(LocationManager::class.java)
            val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .firstOrNull { locationManager.isProviderEnabled(it) }
                ?: return callback.onFailureUpdateLocation(IllegalStateException("no location provider enabled"))
            locationManager.getLastKnownLocation(provider)?.let { return callback.onSuccessUpdateLocation(it) }
            LocationManagerCompat.getCurrentLocation(locationManager, provider, null, ContextCompat.getMainExecutor(this)) { location ->
                if (location != null) callback.onSuccessUpdateLocation(location)
                else callback.onFailureUpdateLocation(IllegalStateException("location unavailable"))
            }
        } catch (e: SecurityException) {
            callback.onFailureUpdateLocation(e)
        }
    }
}
