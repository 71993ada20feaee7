/*
 * Drives the stamp-rally list and detail screens under Robolectric against the server's seeded
 * rallies and spots. Each test builds its activity from the router's intent with start, then polls
 * with waitUntil until the server's answers are bound to views. It follows navigation by reading
 * the next started intent from the Robolectric shadow and starting that intent by hand. The
 * @Before step holds every test until the SDK config has left UNINITIALIZED and an identify pid
 * exists, because the screens' requests need both.
 */
package com.seldedex.ma2.stamp_rally_ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.seldedex.ma2.app.BasicStampRallySpotListViewActivity
import com.seldedex.ma2.app.StampRallyDetailWithGpsActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.stamp_rally_ui.view.NautilusStampRallyDetailNavParams
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.camera.CodeScannerCamera

@RunWith(MaTestRunner::class)
class StampRallyScreensTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * created for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun waitForSdk() = waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED && NautilusIdentify.pid != null }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()

    private fun item(recycler: RecyclerView, position: Int): View {
        // A fixed 1080 by 4000 measure and layout pass makes the RecyclerView bind view holders. A
        // position that was not laid out has no holder and the !! throws, so the height must fit
        // every row a test asks for.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 4000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Throws when no TextView with that id sits under the view.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsServerRalliesAndOpensDetail() {
        // The list fills only after the server answers, so the recycler starts empty and the test
        // waits for both seeded rallies.
        val list = start(NautilusStampRallyUI.router.createIntent(context, NautilusStampRallyScreenType.STAMP_RALLY_LIST)!!)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.adapter?.itemCount == 2 }
        assertEquals(listOf("Harbor walk rally", "Old town rally"), (0 until 2).map { text(item(recycler, it), R.id.text_view_title) })

        // Robolectric records the click's started intent instead of launching it, so the intent is
        // read back and started by hand.
        item(recycler, 0).performClick()
        val detailIntent = shadowOf(list).nextStartedActivity
        assertEquals(StampRallyDetailWithGpsActivity::class.java.name, detailIntent.component!!.className)
        val detail = start(detailIntent)
        // The title fills in only after the detail's own request returns.
        waitUntil { text(detail.window.decorView, R.id.text_view_title).isNotEmpty() }
        assertEquals("Harbor walk rally", text(detail.window.decorView, R.id.text_view_title))
    }

    @Test
    fun checkInMarksSpotVisitedAndRaisesCount() {
        // Bundle id 1 opens the first seeded rally, whose counter reads 0 / 3 before any check-in.
        val detail = start(NautilusStampRallyUI.router.createIntent(
            context, NautilusStampRallyScreenType.STAMP_RALLY_DETAIL, NautilusStampRallyDetailNavParams.createBundle(1)
        )!!)
        val count = detail.findViewById<TextView>(R.id.text_view_stamp_number)
        waitUntil { count.text.toString() == "0 / 3" }

        detail.findViewById<View>(R.id.button_check_in).performClick()
        val reader = start(shadowOf(detail).nextStartedActivity)
        // The reader's content holds a layout whose second child is the scanner view. Typing into
        // its input and tapping scan feeds a code as if the camera had read it.
        val camera = (reader.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as CodeScannerCamera
        camera.input.setText("RALLY1-WAREHOUSE")
        camera.scanButton.performClick()
        // The counter lives on the detail, which stays alive while the reader is open, so a
        // recorded check-in shows there as 1 / 3.
        waitUntil { count.text.toString() == "1 / 3" }

        detail.findViewById<View>(R.id.button_spot_list).performClick()
        val spotIntent = shadowOf(detail).nextStartedActivity
        assertEquals(BasicStampRallySpotListViewActivity::class.java.name, spotIntent.component!!.className)
        val spots = start(spotIntent).findViewById<RecyclerView>(R.id.recycler_spot_list)
        waitUntil { spots.adapter?.itemCount == 3 }
        // Maps each spot title to its information text. item lays the list out again on every
        // call, twice per row.
        val visited = (0 until 3).associate { text(item(spots, it), R.id.text_view_title) to text(item(spots, it), R.id.text_view_information) }
        val config = NautilusStampRallyUI.config
        assertEquals(
            mapOf("Lighthouse" to config.spotNotVisitedText, "Red brick warehouse" to config.spotVisitedText, "Harbor park" to config.spotNotVisitedText),
            visited
        )
    }
}
