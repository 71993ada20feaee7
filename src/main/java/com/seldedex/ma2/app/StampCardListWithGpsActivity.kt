/*
 * Stamp card list screen whose location requests go to requestGpsLocation, which gives a cached
 * fix if there is one and otherwise a fresh one.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardListViewActivity

/** スタンプカード一覧 with the device location. */
class StampCardListWithGpsActivity : NautilusStampCardListViewActivity(), NautilusLocationProvider {
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) = requestGpsLocation(callback)
}
