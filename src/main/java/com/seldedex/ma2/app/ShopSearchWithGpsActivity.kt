/*
 * Shop search screen whose user location comes from requestGpsLocation, which reads the device
 * location through LocationManager.
 */
package com.seldedex.ma2.app

import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.view.AbstractNautilusShopSearchViewActivity

/**
 * 店舗検索画面。現在地は Android の LocationManager から取得する。
 */
class ShopSearchWithGpsActivity : AbstractNautilusShopSearchViewActivity() {
    override fun requestUpdateUserLocation(callback: NautilusLocationProvider.Callback) = requestGpsLocation(callback)
}
