/*
 * Checks the content screens against the test server's seeded content. A category pager lists
 * items newest first across more than one page, and the detail screen shows a given content. The
 * favorites list follows the server's favorites, and a failing list shows the error state. Lists
 * are read from the paging adapter's snapshot, and expected values are derived from the same seed.
 */
package com.seldedex.ma2.content

import android.view.View
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.view.CommonContentListPagerActivity
import com.seldedex.ma2.content.view.ContentDetailActivity
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.content.view.FavoriteContentListActivity
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(MaTestRunner::class)
class ContentScreensTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Screens need an initialized SDK and a pid, and the favorites key also uses the pid.
     */
    @Before
    fun waitForSdk() = waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED && NautilusIdentify.pid != null }

    private fun titles(root: View): List<String> {
        val adapter = root.findViewById<RecyclerView>(R.id.content_list).adapter as PagingDataAdapter<*, *>
        // snapshot holds only the items loaded so far, without placeholders, so the count grows
        // page by page.
        return adapter.snapshot().items.map { (it as ContentForView).title }
    }

    /**
     * Seed numbers are read as Double, which is why the casts below are needed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun seedContents() = server.section("content")["contents"] as List<Map<String, Any?>>

    @Test
    fun pagerListsCategoryNewestFirstPastOnePage() {
        // Keeps category 1 only, newest first, comparing the start times as strings.
        val expected = seedContents().filter { (it["categoryId"] as Double).toInt() == 1 }
            .sortedByDescending { it["publishStartDateTime"] as String }.map { it["title"] }
        val activity = Robolectric.buildActivity(CommonContentListPagerActivity::class.java,
            CommonContentListPagerActivity.createIntent(context, 1)).setup().get()
        val root = activity.window.decorView
        // Waits for the view and for every expected item, which requires loading past the first
        // page.
        waitUntil { root.findViewById<View>(R.id.content_list) != null && titles(root).size == expected.size }
        // The category must exceed one load's page size, or paging would go untested.
        assertTrue(expected.size > NautilusContent.config.listNumberOfCouponsPerLoad)
        assertEquals(expected, titles(root))
    }

    @Test
    fun detailShowsTheGivenContent() {
        val activity = Robolectric.buildActivity(ContentDetailActivity::class.java,
            ContentDetailActivity.createIntent(context, 13, ContentType.COMMON)).setup().get()
        val title = activity.findViewById<TextView>(R.id.content_detail_title)
        waitUntil { title.text.isNotEmpty() }
        assertEquals("夏祭りのご案内", title.text.toString())
        assertEquals("駅前広場で夏祭りを開催します。", activity.findViewById<TextView>(R.id.content_detail_text).text.toString())
    }

    @Test
    fun favoritesListShowsServerFavorites() {
        // linkedSetOf keeps 13 before 3, the order in which the titles are expected.
        server.state["content.favorites.${NautilusIdentify.pid}"] = linkedSetOf(13, 3)
        val activity = Robolectric.buildActivity(FavoriteContentListActivity::class.java,
            FavoriteContentListActivity.createIntent(context)).setup().get()
        val root = activity.window.decorView
        waitUntil { titles(root).isNotEmpty() }
        assertEquals(listOf("夏祭りのご案内", "お知らせ 3"), titles(root))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun listLoadFailureShowsErrorState() {
        // A content the server cannot read makes the contents endpoint answer 500.
        (server.section("content") as MutableMap<String, Any?>)["contents"] =
            listOf(mapOf("contentId" to 1.0, "categoryId" to 1.0, "publishStartDateTime" to "broken"))
        // No category is given here, unlike in the pager test.
        val activity = Robolectric.buildActivity(CommonContentListPagerActivity::class.java,
            CommonContentListPagerActivity.createIntent(context)).setup().get()
        val root = activity.window.decorView
        // Waits for the list state view to reach ERROR after the 500.
        waitUntil { root.findViewById<NautilusListStateView>(R.id.content_list_state)?.currentState == ListLoadState.ERROR }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.content_list_state).visibility)
    }
}
