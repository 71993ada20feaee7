/*
 * Stamp rally list screen that gets the user's location from requestGpsLocation, failing at once
 * when location permission is missing.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.stamp_rally_ui.view.NautilusStampRallyListViewActivity

/** スタンプラリー一覧 with the device location. */
class StampRallyListWithGpsActivity : NautilusStampRallyListViewActivity(), NautilusLocationProvider {
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) = requestGpsLocation(callback)
}
