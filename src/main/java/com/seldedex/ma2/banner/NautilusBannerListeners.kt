/*
 * Callback contracts the banner carousel calls: one action listener method for each link kind a
 * tapped banner can carry, and an event listener that is told when each load starts, finishes or
 * fails.
 */
package com.seldedex.ma2.banner

/**
 * Receives banner taps by link kind. The web link methods return true when they handled the
 * link; on false the carousel opens the URL itself.
 */
interface NautilusBannerViewActionListener {
    fun onClickBannerExternalLink(banner: Banner, link: NautilusBannerWebLink): Boolean

    fun onClickBannerInternalLink(banner: Banner, link: NautilusBannerWebLink): Boolean

    fun onClickBannerInAppLink(banner: Banner, link: NautilusBannerAppLink)
}

/** Told when the carousel starts loading its banners and how the load ended. */
interface NautilusBannerViewEventListener {
    fun onStartBannerLoad()

    fun onFinishBannerLoad()

    fun onFailBannerLoad()
}
