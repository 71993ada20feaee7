/*
 * Checks that selecting main tab index 2 logs a "tap Find travel destination" event whose 遷移先
 * property is the find-trip URL, and that it starts one ACTION_VIEW intent for that URL. A plugin
 * added to NautilusAnalytics records each event's name paired with that property.
 */
package custom.web

import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsPlugin
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class FindTripTabTest {
    private val app = RuntimeEnvironment.getApplication() as MAApplication

    @Test
    fun findTripTabOpensItsUrlAndSendsItsEvent() {
        val events = mutableListOf<Pair<String, Any?>>()
        NautilusAnalytics.addPlugin(object : NautilusAnalyticsPlugin {
            override val name = "recorder"
            override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) {
                events += eventName to eventProperties["遷移先"]
            }
            override fun sendUserProperty(userProperties: Map<String, String?>) {}
        })
        waitUntil { app.isInitialized.get() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val url = app.getString(R.string.custom_url_find_trip)

        // getTabAt(2)!! fails if there are fewer than three tabs; select() notifies the tab
        // listeners without any click.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        // The event may arrive after select() returns, so the test waits for it before asserting.
        waitUntil { events.any { it.first == "tap Find travel destination" } }

        assertEquals(url, events.single { it.first == "tap Find travel destination" }.second)
        // Drains every start recorded on the activity's shadow, since the app may start others as
        // well.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        // single() fails unless exactly one VIEW intent was started.
        val tab = started.single { it.action == Intent.ACTION_VIEW }
        assertEquals(url, tab.dataString)
    }
}
