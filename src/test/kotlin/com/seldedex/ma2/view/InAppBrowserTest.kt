package com.seldedex.ma2.view

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.waitUntil
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class InAppBrowserTest {
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    @Test
    fun urlRouteOpensInAppBrowserOnThatUrl() {
        waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED }
        // The screen the user is on, which the route starts the browser from.
        val current = Robolectric.buildActivity(NautilusInAppBrowserActivity::class.java,
            NautilusInAppBrowserActivity.createIntentForWebPage(RuntimeEnvironment.getApplication(), Uri.parse("https://example.com/"))).setup().get()
        assertTrue(NautilusNavigation.navigate("https://example.com/info?x=1"))
        val intent = shadowOf(current).nextStartedActivity
        assertEquals(NautilusInAppBrowserActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(NautilusInAppBrowserActivity::class.java, intent).setup().get()
        val webView = findWebView(activity.window.decorView)!!
        assertEquals("https://example.com/info?x=1", shadowOf(webView).lastLoadedUrl)
    }
}
