/*
 * Opens a URI in a custom tab, the SDK's in-app browser or an external browser. It also keeps a
 * process-wide registry of analytics JavaScript interfaces, which each in-app browser view copies
 * when it is built.
 */
package com.seldedex.ma2.view.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.in_app_browser.NautilusAnalyticsJavaScriptInterface
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Opens URLs, and keeps the JavaScript interfaces the in-app browser's WebView gets.
 */
object NautilusWebHelper {

    /**
     * A copy-on-write list, so readers iterate a snapshot while other threads add or remove
     * entries.
     */
    private val javascriptInterfaces = CopyOnWriteArrayList<NautilusAnalyticsJavaScriptInterface>()

    /** The interfaces added so far, each to be added to the in-app browser under its name. */
    val javascriptInterfaceList: List<NautilusAnalyticsJavaScriptInterface>
        get() = javascriptInterfaces.toList()

    /** Adds an interface for every in-app browser opened from now on; one per name. */
    fun addJavascriptInterface(javascriptInterface: NautilusAnalyticsJavaScriptInterface) {
        // Replacing an interface first removes the old entry with the same name, so the newest
        // interface ends up last.
        javascriptInterfaces.removeAll { it.interfaceName == javascriptInterface.interfaceName }
        javascriptInterfaces.add(javascriptInterface)
    }

    /**
     * Opens [uri] as [browseType] says; [inAppBrowserSetting] and [inAppBrowserOption] apply to the
     * in-app browser only.
     */
    @JvmStatic
    @JvmOverloads
    fun launchUrl(
        context: Context,
        uri: Uri,
        browseType: URLBrowseType,
        inAppBrowserSetting: NautilusInAppBrowserSetting = NautilusInAppBrowserSetting(),
        inAppBrowserOption: NautilusInAppBrowserOption = NautilusInAppBrowserOption()
    ) {
        // Only the in-app browser intent carries the setting and option.
        val intent = when (browseType) {
            URLBrowseType.CHROME_CUSTOM_TABS -> customTabsIntent(uri)
            URLBrowseType.IN_APP_BROWSER ->
                NautilusInAppBrowserActivity.createIntentForWebPage(context, uri, inAppBrowserSetting, inAppBrowserOption)
            URLBrowseType.EXTERNAL_BROWSER -> Intent(Intent.ACTION_VIEW, uri)
        }
        // When started from a non-activity context, such as the application, an activity launch
        // needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // When no app can handle the intent, the failure is logged and the call returns without
        // throwing.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Plank.w("no activity opens $uri", e)
        }
    }

    /**
     * Builds a default custom tab intent and points it at the URI.
     */
    private fun customTabsIntent(uri: Uri): Intent = CustomTabsIntent.Builder().build().intent.apply { data = uri }
}
