/*
 * Drives the settings list under Robolectric: tapRow waits for the app's isInitialized flag, hosts
 * a SettingFragment in a bare AppCompatActivity, scrolls the RecyclerView to the item's row and
 * clicks it. One test records analytics through an added plugin, then checks the browser start and
 * the tap event. The other follows the licence row's two activity starts to the title the list is
 * shown under.
 */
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
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.mikepenz.aboutlibraries.ui.LibsActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class SettingScreenTest {
    private val app = RuntimeEnvironment.getApplication() as MAApplication

    /** Shows the settings screen and taps its row [item]; gives the activity that shows it. */
    private fun tapRow(item: SettingListAdapter.SettingItem): AppCompatActivity {
        waitUntil { app.isInitialized.get() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow is used so the fragment's view, with R.id.recycler in it, exists when
        // findViewById runs just after; a plain commit would still be pending.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingFragment()).commitNow()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // The row is the item's index in makeItems(), so this holds only while the adapter shows
        // items in that order; an absent item gives -1, and no holder is ever found for it.
        val row = SettingListAdapter.SettingItem.makeItems().indexOf(item).also(recycler::scrollToPosition)
        waitUntil { recycler.findViewHolderForAdapterPosition(row) != null }
        recycler.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return activity
    }

    @Test
    fun urlRowOpensItsPageAndSendsTapInformationFunction() {
        val events = mutableListOf<Pair<String, Any?>>()
        NautilusAnalytics.addPlugin(object : NautilusAnalyticsPlugin {
            override val name = "recorder"
            override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) {
                events += eventName to eventProperties["遷移先（タップした機能）"]
            }
            override fun sendUserProperty(userProperties: Map<String, String?>) {}
        })
        val activity = tapRow(SettingListAdapter.SettingItem.RULE)

        val url = app.getString(R.string.custom_settings_rule_rul)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NautilusInAppBrowserActivity::class.java.name, started.component!!.className)
        assertEquals(url, NautilusInAppBrowserViewData.parse(started.extras!!).url.toString())
        // Other events may be sent too; the filter checks that exactly one tap event went out and
        // that it named the rule URL.
        assertEquals(listOf("tap Information function" to url), events.filter { it.first == "tap Information function" })
    }

    @Test
    fun licenceRowOpensLicenceListUnderConfiguredTitle() {
        // Robolectric never launches a started activity, so each start is read off the shadow and
        // built by hand: the licence row starts OssLicensesMenuActivity, which in turn starts
        // LibsActivity.
        val menu = Robolectric.buildActivity(OssLicensesMenuActivity::class.java, shadowOf(tapRow(SettingListAdapter.SettingItem.LICENSE)).nextStartedActivity).setup().get()
        val licences = Robolectric.buildActivity(LibsActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        // Passes only if the app set this text with setActivityTitle; otherwise the menu's
        // fallback title would be shown.
        assertEquals("ライセンス", licences.supportActionBar!!.title)
    }
}
