package com.seldedex.ma2.view.in_app_browser

import java.io.Serializable

/**
 * What the in-app browser shows: [title] for its toolbar (null: the page's own title).
 */
data class NautilusInAppBrowserSetting(
    val title: String? = null
) : Serializable
