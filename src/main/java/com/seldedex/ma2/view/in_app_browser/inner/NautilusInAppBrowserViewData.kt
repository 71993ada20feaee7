/*
 * Packs and unpacks the in-app browser's arguments. The two create functions write exactly one of
 * the URL and the redirect key, plus the setting and option, under fixed keys. parse reads them
 * back, falling back to the default setting and option when these are absent or of another type.
 */
package com.seldedex.ma2.view.in_app_browser.inner

import android.net.Uri
import android.os.Bundle
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting

/**
 * What an in-app browser screen opens: a page [url], or a [redirectKey] the redirector resolves
 * to one.
 */
data class NautilusInAppBrowserViewData(
    val url: Uri?,
    val redirectKey: String?,
    val setting: NautilusInAppBrowserSetting,
    val option: NautilusInAppBrowserOption
) {
    companion object {
        /**
         * The create functions and parse share these keys; changing one breaks reading arguments
         * that were already written.
         */
        private const val KEY_URL = "inAppBrowserUrl"
        private const val KEY_REDIRECT_KEY = "inAppBrowserRedirectKey"
        private const val KEY_SETTING = "inAppBrowserSetting"
        private const val KEY_OPTION = "inAppBrowserOption"

        fun createBundleForWebPage(url: Uri, setting: NautilusInAppBrowserSetting, option: NautilusInAppBrowserOption): Bundle =
            createBundle(url, null, setting, option)

        fun createBundleForRedirector(redirectKey: String, setting: NautilusInAppBrowserSetting, option: NautilusInAppBrowserOption): Bundle =
            createBundle(null, redirectKey, setting, option)

        /**
         * Null entries are stored too, and an absent or null value reads back as null.
         */
        private fun createBundle(url: Uri?, redirectKey: String?, setting: NautilusInAppBrowserSetting, option: NautilusInAppBrowserOption) =
            Bundle().apply {
                putParcelable(KEY_URL, url)
                putString(KEY_REDIRECT_KEY, redirectKey)
                putSerializable(KEY_SETTING, setting)
                putSerializable(KEY_OPTION, option)
            }

        /**
         * The untyped Bundle getters are deprecated on newer APIs, and the suppression keeps them
         * in use on every level. A bundle without these keys still parses, with both url and
         * redirectKey null.
         */
        @Suppress("DEPRECATION")
        fun parse(bundle: Bundle): NautilusInAppBrowserViewData = NautilusInAppBrowserViewData(
            bundle.getParcelable(KEY_URL),
            bundle.getString(KEY_REDIRECT_KEY),
            bundle.getSerializable(KEY_SETTING) as? NautilusInAppBrowserSetting ?: NautilusInAppBrowserSetting(),
            bundle.getSerializable(KEY_OPTION) as? NautilusInAppBrowserOption ?: NautilusInAppBrowserOption()
        )
    }
}
