package com.seldedex.ma2.view.in_app_browser

import java.io.Serializable

/**
 * How the in-app browser's WebView behaves.
 */
data class NautilusInAppBrowserOption(
    val javaScriptEnabled: Boolean = true
) : Serializable
