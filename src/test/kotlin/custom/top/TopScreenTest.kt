package custom.top

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.seldedex.ma2.R
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.BannerApiError
import com.seldedex.ma2.banner.view.NautilusBannerCarouselView
import com.seldedex.ma2.content.view.ContentDetailActivity
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(MaTestRunner::class)
class TopScreenTest {
    /**
     * This is a getter, so every use reads the current application rather than one captured when
     * the test object was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** The app has run onNautilusInitialized (config activated), so the main screen has its tabs. */
    @Before
    fun waitForSdk() = waitUntil { (context as MAApplication).isInitialized.get() && NautilusIdentify.pid != null }

    /** Like waitUntil, but lets the fake clock run so views get laid out. */
    private fun waitLaidOut(condition: () -> Boolean) = waitUntil {
        // Robolectric's main looper is paused, so posted layout work runs only when fake time
        // advances; each check moves it 20 ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    private fun openTop(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // setup() runs the activity to resumed, but the content section can appear later, so this
        // waits for R.id.content_base before handing back the controller.
        waitUntil { controller.get().findViewById<View>(R.id.content_base) != null }
        return controller
    }

    /**
     * A missing view makes findViewById give null, and reading binding then fails with a
     * NullPointerException.
     */
    private fun section(activity: MainActivity, id: Int) = activity.findViewById<ContentBaseView>(id).binding

    /** Every activity start not yet read (the app's own start flow may have queued some too). */
    private fun started(): List<Intent> = generateSequence { shadowOf(context).nextStartedActivity }.toList()

    @Test
    fun showsThreeRecommendedAndServerFavouritesOrEmptyText() {
        val controller = openTop()
        val recommended = section(controller.get(), R.id.content_base)
        val pickup = section(controller.get(), R.id.content_pickup_base)
        // The recommended section fills with three items, while the favourites section starts
        // empty and shows its empty text.
        waitUntil { recommended.content.adapter?.itemCount == 3 && pickup.emptyText.visibility == View.VISIBLE }
        assertEquals("お気に入りのコンテンツはありません", pickup.emptyText.text.toString())
        assertEquals(View.GONE, recommended.emptyText.visibility)

        // A set of two content ids for this pid; after the reload the pickup list holds two items
        // and the empty text is hidden.
        server.state["content.favorites.${NautilusIdentify.pid}"] = linkedSetOf(13, 3)
        controller.pause().resume()
        waitUntil { pickup.content.adapter?.itemCount == 2 }
        assertEquals(View.GONE, pickup.emptyText.visibility)
    }

    /**
     * The home fragment must host exactly one child fragment; single() throws for none or several.
     */
    private fun top(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.home_main_content_view)!!
        .childFragmentManager.fragments.single() as NativeTopFragment

    @Test
    fun rowRecycledForContentWithoutImageShowsNone() {
        // Starts with content 13 so the first pickup row gets a drawable; the list is then
        // switched to 15, which reuses that row.
        server.state["content.favorites.${NautilusIdentify.pid}"] = linkedSetOf(13)
        val controller = openTop()
        val pickup = section(controller.get(), R.id.content_pickup_base)
        fun image() = pickup.content.getChildAt(0)?.findViewById<ImageView>(R.id.image)?.drawable
        waitLaidOut { image() != null }
        server.state["content.favorites.${NautilusIdentify.pid}"] = linkedSetOf(15)
        controller.pause().resume()
        val viewModel = ViewModelProvider(top(controller.get()))[TopViewModel::class.java]
        // Waiting on the view model confirms the new list has arrived before the row is inspected.
        waitUntil { viewModel.contentsPickUp.value.singleOrNull()?.contentId == 15 }
        // This gives 200 ms of fake time for the recycled row to be rebound, so the null check
        // proves the old drawable was cleared rather than left over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(image())
    }

    @Test
    fun listsArrivingAfterTheTabIsLeftAreNotShown() {
        val controller = openTop()
        val top = top(controller.get())
        val viewModel = ViewModelProvider(top)[TopViewModel::class.java]
        // Moving to tab 4 destroys the top fragment's view, which the next line waits for, while
        // the view model stays alive.
        controller.get().changeTab(4)
        waitUntil { top.view == null }
        server.state["content.favorites.${NautilusIdentify.pid}"] = linkedSetOf(13)
        // A collector left on the dropped view would crash here, which fails the test.
        viewModel.fetch()
        // The fetch still completes in the view model with no view attached, giving one favourite.
        waitUntil { viewModel.contentsPickUp.value.size == 1 }
    }

    @Test
    fun tappingPrivateContentOpensItsDetail() {
        server.state["content.favorites.${NautilusIdentify.pid}"] = linkedSetOf(15)
        val pickup = section(openTop().get(), R.id.content_pickup_base)
        // Rows exist only after a layout pass, hence waitLaidOut rather than plain waiting.
        waitLaidOut { pickup.content.childCount == 1 }
        pickup.content.getChildAt(0).findViewById<View>(R.id.layout).performClick()

        // last() with a class match is used because the app's own start flow may also have queued
        // starts.
        val intent = started().last { it.component?.className == ContentDetailActivity::class.java.name }
        val detail = Robolectric.buildActivity(ContentDetailActivity::class.java, intent).setup().get()
        val title = detail.findViewById<TextView>(R.id.content_detail_title)
        waitUntil { title.text.isNotEmpty() }
        assertEquals("会員さま限定のお知らせ", title.text.toString())
    }

    @Test
    fun snsTapOpensItsUrlAndSendsTapSns() {
        val activity = openTop().get()
        activity.findViewById<SnsView>(R.id.sns).binding.instagram.performClick()

        val url = context.getString(R.string.custom_url_instagram)
        assertTrue(started().any { it.dataString == url })
        val (name, params) = FirebaseAnalytics.getInstance(context).loggedEvents.last()
        assertEquals("tap SNS", name)
        assertEquals(url, params!!.getString("遷移先（タップした機能）"))
    }

    @Test
    fun bannerTapOfEachLinkKindReachesItsHandler() {
        val navigated = mutableListOf<String>()
        // Each path records itself when navigated and returns a MainActivity intent, so the tap
        // can complete without a real destination.
        listOf("common_coupon", "stamp").forEach { path ->
            NautilusNavigation.register(path, object : NautilusNavigation.Handler {
                override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
                    navigated += path
                    return Intent(context, MainActivity::class.java)
                }
            })
        }
        val activity = openTop().get()
        val row = activity.findViewById<ViewGroup>(R.id.banner)
        // Waits for the carousel to be the banner row's first child and for its first child, the
        // strip of banner views, to hold at least one banner.
        waitUntil { (((row.getChildAt(0) as? NautilusBannerCarouselView)?.getChildAt(0) as? ViewGroup)?.childCount ?: 0) > 0 }
        val banners = (row.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        // Display order, the ended banner left out.
        assertEquals(listOf("クーポン配布中", "キャンペーンのお知らせ", "スタンプを集めよう", "店舗のご案内"),
            (0 until banners.childCount).map { banners.getChildAt(it).contentDescription })

        // The second banner links to a web URL, so an intent carrying that URL as data is
        // expected; the first and third go through the registered paths below.
        banners.getChildAt(1).performClick()
        assertTrue(started().any { it.dataString == "https://www.example.com/campaign" })
        banners.getChildAt(0).performClick()
        banners.getChildAt(2).performClick()
        // The tap order fixes this order: the first banner reaches common_coupon and the third
        // reaches stamp.
        assertEquals(listOf("common_coupon", "stamp"), navigated)

        // The kept view and tap log reaches the server.
        var flushed = false
        // Only onSuccess sets the flag, so a failed send leaves the wait below unsatisfied.
        NautilusBanner.flushBannerActionLog(object : NautilusBanner.SendBannerLogResponseListener {
            override fun onSuccess(result: Unit) { flushed = true }
            override fun onApiProcessFailure(error: BannerApiError) {}
            override fun onFailure(exception: Exception) {}
        })
        waitUntil { flushed }
        @Suppress("UNCHECKED_CAST")
        val logs = server.state["banner.logs"] as List<Map<String, Any?>>
        // Exactly one tap log per tapped banner, for ids 1, 2 and 3; sorting makes the check
        // independent of send order, and view logs are filtered out.
        assertEquals(listOf(1, 2, 3), logs.filter { it["action"] == "tap" }.map { (it["bannerId"] as Number).toInt() }.sorted())
        // The server stamps each kept log with the X-Pid header it received, so this checks that
        // the app sent the current pid.
        assertEquals(NautilusIdentify.pid, logs.first()["pid"])
    }

    @Test
    fun returningKeepsOneBannerCarousel() {
        val controller = openTop()
        // Three pause and resume cycles; however many times the banners are loaded, the row must
        // end up holding a single carousel.
        repeat(3) { controller.pause().resume() }
        val row = controller.get().findViewById<ViewGroup>(R.id.banner)
        waitUntil { (((row.getChildAt(0) as? NautilusBannerCarouselView)?.getChildAt(0) as? ViewGroup)?.childCount ?: 0) > 0 }
        assertEquals(1, row.childCount)
    }
}
