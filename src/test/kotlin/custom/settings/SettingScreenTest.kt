package custom.settings

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsPlugin
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.waitUntil
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.inner.NautilusInAppBrowserViewData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class SettingScreenTest {
    @Test
    fun urlRowOpensItsPageAndSendsTapInformationFunction() {
        val app = RuntimeEnvironment.getApplication() as MAApplication
        val events = mutableListOf<Pair<String, Any?>>()
        NautilusAnalytics.addPlugin(object : NautilusAnalyticsPlugin {
            override val name = "recorder"
            override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) {
                events += eventName to eventProperties["遷移先（タップした機能）"]
            }
            override fun sendUserProperty(userProperties: Map<String, String?>) {}
        })
        waitUntil { app.isInitialized.get() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingFragment()).commitNow()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        val rule = SettingListAdapter.SettingItem.makeItems().indexOf(SettingListAdapter.SettingItem.RULE)

        waitUntil { recycler.findViewHolderForAdapterPosition(rule) != null }
        recycler.findViewHolderForAdapterPosition(rule)!!.itemView.performClick()

        val url = app.getString(R.string.custom_settings_rule_rul)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NautilusInAppBrowserActivity::class.java.name, started.component!!.className)
        assertEquals(url, NautilusInAppBrowserViewData.parse(started.extras!!).url.toString())
        assertEquals(listOf("tap Information function" to url), events.filter { it.first == "tap Information function" })
    }
}
