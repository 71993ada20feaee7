package com.seldedex.ma2.view.browser

/**
 * Where [NautilusWebHelper.launchUrl] opens a URL.
 */
enum class URLBrowseType {
    /** A custom tab of the device browser. */
    CHROME_CUSTOM_TABS,

    /** The SDK's in-app browser screen. */
    IN_APP_BROWSER,

    /** The device browser itself. */
    EXTERNAL_BROWSER
}
