/*
 * Stamp rally detail screen whose location for spot check-ins comes from requestGpsLocation,
 * including the permission request it may make.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.stamp_rally_ui.view.NautilusStampRallyDetailViewActivity

/** スタンプラリー詳細 with the device location for check-ins at a spot. */
class StampRallyDetailWithGpsActivity : NautilusStampRallyDetailViewActivity(), NautilusLocationProvider {
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) = requestGpsLocation(callback)
}
