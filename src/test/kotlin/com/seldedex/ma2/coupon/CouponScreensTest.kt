/*
 * Drives the coupon screens against the test server: the common list sorted under the
 * sort_no_primary setting, the category pager, using a coupon from its detail screen through a
 * confirm dialog, and the favorites list. Each test waits until the SDK has left UNINITIALIZED and
 * holds an identify pid, because server favorites and use records are keyed by that pid. items
 * reads a screen's coupon rows from its CouponListAdapter, and uses lists the server's use records
 * for the current pid.
 */
package com.seldedex.ma2.coupon

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.coupon.config.ListAppSortType
import com.seldedex.ma2.coupon.view.CommonCouponListActivity
import com.seldedex.ma2.coupon.view.CommonCouponListPagerActivity
import com.seldedex.ma2.coupon.view.CouponDetailActivity
import com.seldedex.ma2.coupon.view.CouponListAdapter
import com.seldedex.ma2.coupon.view.FavoriteCouponListActivity
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import stubs.server.shopFavorites

@RunWith(MaTestRunner::class)
@Suppress("DEPRECATION")
class CouponScreensTest {
    /**
     * The getter reads the application on each access, so it always belongs to the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so no screen opens before config has loaded and a pid exists.
     */
    @Before
    fun waitForSdk() = waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED && NautilusIdentify.pid != null }

    /**
     * Every step is null-safe and falls back to an empty list, so polling before the view or
     * adapter exists returns empty instead of throwing.
     */
    private fun items(root: View?) = (root?.findViewById<RecyclerView>(R.id.coupon_list)?.adapter as? CouponListAdapter)?.items.orEmpty()

    /**
     * Missing state or non-map entries give an empty result, and records made under other pids are
     * dropped.
     */
    private fun uses() = (server.state["coupon.uses"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().filter { it["pid"] == NautilusIdentify.pid }

    @Test
    fun listShowsMergedCouponsInConfiguredSortWithTheirStates() {
        // The server value is set first and then reloaded. The wait confirms that the lowercase
        // value parsed to SORT_NO_PRIMARY before the list opens.
        server.state["config.values"] = mapOf("coupon_list_app_sort_type" to "sort_no_primary")
        NautilusConfig.reload()
        waitUntil { NautilusCoupon.config.listAppSortType == ListAppSortType.SORT_NO_PRIMARY }
        // Adds shop 1 to this pid's favorite shops before the list loads, and the expected order
        // below assumes that state.
        server.shopFavorites(NautilusIdentify.pid!!) += 1
        val activity = Robolectric.buildActivity(CommonCouponListActivity::class.java, NautilusCoupon.router.routeCouponList(context)).setup().get()
        waitUntil { items(activity.window.decorView).isNotEmpty() }
        val items = items(activity.window.decorView)
        // This is the order the sort_no_primary rules give for the merged coupons.
        assertEquals(listOf(3, 2, 5, 8, 7, 6, 1, 4, 10), items.map { it.couponId })
        assertEquals(listOf("SOLD_OUT", "AVAILABLE", "BEFORE", "AVAILABLE", "AVAILABLE", "AVAILABLE", "AVAILABLE", "LIMITED", "USED_LIMITED"),
            items.map { it.couponState.name })
        // findViewById returns the first state label in the hierarchy, expected to belong to the
        // first row, whose state is SOLD_OUT.
        assertEquals("在庫切れ", activity.findViewById<TextView>(R.id.coupon_item_state).text.toString())
    }

    @Test
    fun pagerShowsAPagePerCategoryOpeningTheGivenOne() {
        // The pager is opened with the category "shopping".
        val activity = Robolectric.buildActivity(CommonCouponListPagerActivity::class.java,
            CommonCouponListPagerActivity.createIntent(context, "shopping")).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.coupon_tabs)
        waitUntil { tabs.tabCount == 3 }
        assertEquals(listOf("グルメ", "ショッピング", "レジャー"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        // The given category opens as page 1, which is the second tab.
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.coupon_pager).currentItem)
        val pager = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so "f1"
        // is the page at position 1 when item ids equal positions.
        waitUntil { items(pager.childFragmentManager.findFragmentByTag("f1")?.view).isNotEmpty() }
        // These are the coupons shown on the opened category page.
        assertEquals(listOf(6, 2, 10), items(pager.childFragmentManager.findFragmentByTag("f1")?.view).map { it.couponId })
    }

    @Test
    fun usingFromDetailAfterConfirmRecordsItAndShowsItUsedWhileCancelRecordsNothing() {
        // Opens the detail screen for coupon 1 as a COMMON coupon.
        val activity: AppCompatActivity = Robolectric.buildActivity(CouponDetailActivity::class.java,
            CouponDetailActivity.createIntent(context, 1, CouponType.COMMON)).setup().get()
        val useButton = activity.findViewById<View>(R.id.coupon_detail_use_button)
        val state = activity.findViewById<TextView>(R.id.coupon_detail_state)
        // Waits for the loaded state label before pressing use, so the button acts on a known
        // coupon state.
        waitUntil { state.text.toString() == "利用可能" }
        val detail: Fragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        // Opens the confirm dialog with the use button, presses the given dialog button, then
        // waits for the dialog fragment to be removed, so every call starts from a closed dialog.
        fun answerDialog(button: Int) {
            useButton.performClick()
            waitUntil { (detail.childFragmentManager.findFragmentByTag("coupon_use_confirm") as? DialogFragment)?.dialog?.isShowing == true }
            val dialog = (detail.childFragmentManager.findFragmentByTag("coupon_use_confirm") as DialogFragment).dialog as AlertDialog
            dialog.getButton(button).performClick()
            waitUntil { detail.childFragmentManager.findFragmentByTag("coupon_use_confirm") == null }
        }
        // Cancel runs first, so the coupon is still unused when the confirm path runs.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        // A cancel records no use and leaves the use button visible.
        assertEquals(0, uses().size)
        assertEquals(View.VISIBLE, useButton.visibility)

        answerDialog(DialogInterface.BUTTON_POSITIVE)
        waitUntil { state.text.toString() == "使用中" }
        // Exactly one use was recorded under this pid, and it is for coupon 1.
        assertEquals(listOf(1), uses().map { (it["couponId"] as Number).toInt() })
        // After use the button is gone, so the coupon cannot be used again from this screen.
        assertEquals(View.GONE, useButton.visibility)
    }

    @Test
    fun favoritesListShowsTheServerFavorites() {
        // Seeds this pid's favorite coupons on the server before the list opens.
        server.state["coupon.favorites.${NautilusIdentify.pid}"] = mutableSetOf(3, 8)
        val activity = Robolectric.buildActivity(FavoriteCouponListActivity::class.java, FavoriteCouponListActivity.createIntent(context)).setup().get()
        waitUntil { items(activity.window.decorView).isNotEmpty() }
        // The two favorites are checked by image text, in the order the list shows them.
        assertEquals(listOf("スタンプ景品 ソフトクリーム", "ドリンク1杯無料"), items(activity.window.decorView).map { it.couponImageText })
    }
}
