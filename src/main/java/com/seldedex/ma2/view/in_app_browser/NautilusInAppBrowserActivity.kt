/*
 * Hosts the in-app browser fragment in its own activity. Callers build the launch intent with
 * createIntentForRedirector or createIntentForWebPage. These pack either a redirect key or a URL,
 * together with setting and option objects, into a bundle added as intent extras. When the
 * container asks for its fragment, setupFragment passes those extras to
 * NautilusInAppBrowserFragment.newInstance.
 */
package com.seldedex.ma2.view.in_app_browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.FragmentManager

import com.seldedex.ma2.view.NautilusInAppBrowserFragment
import com.seldedex.ma2.view.in_app_browser.inner.NautilusInAppBrowserViewData
import com.seldedex.ma2.view.inner.FragmentContainerActivity

/**
 * アプリ内ブラウザアクティビティ
 *
 */
class NautilusInAppBrowserActivity : FragmentContainerActivity() {
    override fun onSupportNavigateUp(): Boolean
    {
        // Up navigation closes the whole activity rather than stepping back inside it. The result
        // of super is still returned.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun setupFragment(id: Int, fragmentManager: FragmentManager) {
        // Throws if the activity was started without extras, so it should be launched only through
        // the intents built below.
        val args = intent.extras!!
        val fragment = NautilusInAppBrowserFragment.newInstance(args)
        // replace removes any fragment already in container id before adding the browser fragment.
        fragmentManager.beginTransaction().replace(id, fragment).commit()
    }

    companion object {
        /**
         * リダイレクタによるインテント生成
         *
         * @param context コンテキスト
         * @param redirectKey リダイレクタキー
         */
        @JvmStatic
        @JvmOverloads
        fun createIntentForRedirector(
            context: Context,
            redirectKey: String,
            inAppBrowserSetting: NautilusInAppBrowserSetting = NautilusInAppBrowserSetting(),
            inAppBrowserOption: NautilusInAppBrowserOption = NautilusInAppBrowserOption(),
        ): Intent {
            return createIntent(context, NautilusInAppBrowserViewData.createBundleForRedirector(redirectKey, inAppBrowserSetting, inAppBrowserOption))
        }
        /**
         * Webページによるインテント生成
         *
         * @param context コンテキスト
         * @param url 表示URL
         */
        @JvmStatic
        @JvmOverloads
        fun createIntentForWebPage(
            context: Context,
            url: Uri,
            inAppBrowserSetting: NautilusInAppBrowserSetting = NautilusInAppBrowserSetting(),
            inAppBrowserOption: NautilusInAppBrowserOption = NautilusInAppBrowserOption(),
        ): Intent {
            return createIntent(context, NautilusInAppBrowserViewData.createBundleForWebPage(url, inAppBrowserSetting, inAppBrowserOption))
        }

        /**
         * インテントを生成
         */
        private fun createIntent(context: Context, params: Bundle): Intent {
            val intent = Intent(context, NautilusInAppBrowserActivity::class.java)
            intent.putExtras(params)

            return intent
        }
    }
}
