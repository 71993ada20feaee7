/*
 * Drives the shop screens through NautilusShop.router: a search by prefecture codes, a location
 * search listing shops nearest first, adding a favorite from the search list and finding it in the
 * favorites list along with its analytics event, and the prefecture picker returning the chosen
 * codes. Lists are read through each adapter's currentList, so the assertions see the submitted
 * data rather than only the rows laid out.
 */
package com.seldedex.ma2.shop

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.widget.CheckBox
import android.widget.ListView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsPlugin
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.shop.view.NautilusFavoriteShopListNavParams
import com.seldedex.ma2.shop.view.NautilusPrefectureNavParams
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class ShopScreensTest {
    /**
     * The getter reads the application on each access, so it always belongs to the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so no screen opens before config has loaded and a pid exists.
     */
    @Before
    fun waitForSdk() = waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED && NautilusIdentify.pid != null }

    /** Opens the app's search screen the way the router finds it. */
    @Suppress("UNCHECKED_CAST")
    private fun openSearch(navParams: android.os.Bundle = android.os.Bundle()): Activity {
        // The !! makes a missing route fail here. The activity class is loaded from the intent's
        // component name, so the test opens whichever activity the router chose.
        val intent = NautilusShop.router.routeShopSearch(context, navParams)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    private fun shopNames(activity: Activity): List<String> =
        (activity.findViewById<RecyclerView>(R.id.shop_list).adapter as ListAdapter<Shop, *>).currentList.map { it.shopName }

    @Test
    fun prefectureSearchListsShopsThere() {
        val activity = openSearch(NautilusPrefectureNavParams.createBundle(listOf(14)))
        waitUntil { shopNames(activity).isNotEmpty() }
        // These are the shops for code 14, in the order the screen lists them.
        assertEquals(listOf("サンプル横浜店", "サンプル川崎店"), shopNames(activity))
    }

    @Test
    fun locationSearchListsNearShopsNearestFirst() {
        // Fine location is granted and the GPS provider enabled so that a location request can be
        // answered from the simulated location below.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.6938
            longitude = 139.7034
            time = System.currentTimeMillis()
        })
        val activity = openSearch()
        // The location search runs only when this button is clicked.
        activity.findViewById<android.view.View>(R.id.shop_search_location).performClick()
        waitUntil { shopNames(activity).isNotEmpty() }
        // Six shops, ordered by distance from the simulated location, nearest first.
        assertEquals(listOf("サンプル新宿店", "サンプル渋谷店", "サンプル池袋店", "サンプル銀座店", "サンプル川崎店", "サンプル横浜店"), shopNames(activity))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun addedFavoriteShowsInFavoriteListWithEvent() {
        val events = mutableListOf<String>()
        // The recording plugin collects the name of every event sent through NautilusAnalytics
        // during the test.
        NautilusAnalytics.addPlugin(object : NautilusAnalyticsPlugin {
            override val name = "test"
            override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) { events += eventName }
            override fun sendUserProperty(userProperties: Map<String, String?>) {}
        })
        val search = openSearch(NautilusPrefectureNavParams.createBundle(listOf(13)))
        val list = search.findViewById<RecyclerView>(R.id.shop_list)
        // findViewHolderForAdapterPosition stays null until row 1 is bound, so the wait covers
        // both the data and the layout before the click.
        waitUntil { shopNames(search).size == 4 && list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.shop_item_favorite).performClick()
        // The list is read afresh on each poll, because a new list is submitted once the favorite
        // takes effect.
        waitUntil { (list.adapter as ListAdapter<Shop, *>).currentList[1].isFavorite }

        val favorites = Robolectric.buildActivity(com.seldedex.ma2.shop.view.NautilusFavoriteShopActivity::class.java,
            NautilusShop.router.routeFavoriteShopList(context, NautilusFavoriteShopListNavParams.createBundle())).setup().get()
        waitUntil { shopNames(favorites).isNotEmpty() }
        // Only the shop at position 1 was favored, so the favorites list holds that one shop.
        assertEquals(listOf("サンプル渋谷店"), shopNames(favorites))
        // Opening the favorites list is expected to send ShowFavoriteStoreList, which the plugin
        // recorded.
        assertTrue(NautilusBasicAnalyticsEvent.ShowFavoriteStoreList().eventName in events)
    }

    @Test
    fun prefecturePickerReturnsChosenCodes() {
        val picker = Robolectric.buildActivity(com.seldedex.ma2.shop.view.NautilusPrefectureActivity::class.java,
            NautilusShop.router.routeShopSearchPrefecture(context, NautilusPrefectureNavParams.createBundle(listOf(13)))).setup().get()
        val list = picker.findViewById<ListView>(R.id.shop_prefecture_list)
        // The picker was opened with code 13 and row 12 is checked, so the list position is the
        // code minus one.
        assertTrue(list.isItemChecked(12))
        // By the same offset, checking row 26 adds code 27.
        list.setItemChecked(26, true)
        picker.findViewById<android.view.View>(R.id.shop_prefecture_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result holds both codes in row order, 13 then 27.
        assertEquals(listOf(13, 27), NautilusPrefectureNavParams.selectedPrefectureCodeList(shadowOf(picker).resultIntent.extras))
        // Pressing done both sets RESULT_OK and finishes the picker.
        assertTrue(picker.isFinishing)
    }
}
