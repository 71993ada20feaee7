/*
 * Checks route handling. A registered template route passes its placeholder value, merged with the
 * extra parameters, to its handler and starts its intent. An unknown route starts nothing, and a
 * URL opens the in-app browser.
 */
package com.seldedex.ma2.appnavigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.inner.NautilusInAppBrowserViewData
import com.seldedex.ma2.testing.MaTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class NautilusNavigationTest {
    /**
     * Only its shadow is used, to read the intents that navigation starts.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun templateRouteHandsItsParameterAndUnknownPathAnswersFalse() {
        var received: Map<String, String>? = null
        // The dollar sign is escaped, so the route is registered with the literal placeholder
        // ${item_id}.
        NautilusNavigation.register("test_item:\${item_id}", object : NautilusNavigation.Handler {
            override fun createIntent(context: Context, parameters: Map<String, String>): Intent {
                received = parameters
                return Intent(context, Activity::class.java)
            }
        })

        assertTrue(NautilusNavigation.navigate("test_item:42", mapOf("notificationPushId" to "7")))
        // 42 is taken from the path into item_id and merged with the passed parameter.
        assertEquals(mapOf("item_id" to "42", "notificationPushId" to "7"), received)
        assertEquals(Activity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        assertFalse(NautilusNavigation.navigate("no_such_screen"))
        // The earlier start was already consumed, so null means the false answer started nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun urlRouteOpensTheInAppBrowserOnThatUrl() {
        assertTrue(NautilusNavigation.navigate("https://www.example.com/page?x=1"))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NautilusInAppBrowserActivity::class.java.name, started.component!!.className)
        // The URL comes through whole, including its query.
        assertEquals("https://www.example.com/page?x=1", NautilusInAppBrowserViewData.parse(started.extras!!).url.toString())
    }
}
