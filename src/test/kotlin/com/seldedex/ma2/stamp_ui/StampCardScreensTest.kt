package com.seldedex.ma2.stamp_ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.seldedex.ma2.app.BasicCodeReaderActivity
import com.seldedex.ma2.app.StampCardDetailWithGpsActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardDetailNavParams
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardDetailViewFragment.StampCardCompleteDialogFragment
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.CodeScannerCamera

@RunWith(MaTestRunner::class)
class StampCardScreensTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val config get() = NautilusStampCardUI.config

    @Before
    fun waitForSdk() = waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED && NautilusIdentify.pid != null }

    @After
    fun resetCheckInMethod() {
        NautilusStampCardUI.checkInMethod = NautilusStampCheckInMethod.QR_CODE
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()

    private fun openDetail(stampCardId: Int): FragmentActivity {
        val activity = start(NautilusStampCardUI.router.createIntent(
            context, NautilusStampCardScreenType.STAMP_CARD_DETAIL, NautilusStampCardDetailNavParams.createBundle(stampCardId, isSingle = false)
        )!!)
        waitUntil { activity.findViewById<View>(R.id.list_state_view).visibility == View.GONE }
        return activity
    }

    /** Lays the list out and gives the item view at [position]. */
    private fun item(recycler: RecyclerView, position: Int): View {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 4000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps check-in, then reads [code] with the reader screen the detail opens. */
    private fun checkIn(detail: Activity, code: String) {
        detail.findViewById<View>(R.id.button_check_in).performClick()
        val readerIntent = shadowOf(detail).nextStartedActivity
        assertEquals(BasicCodeReaderActivity::class.java.name, readerIntent.component!!.className)
        val reader = start(readerIntent)
        val camera = (reader.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as CodeScannerCamera
        camera.input.setText(code)
        camera.scanButton.performClick()
    }

    private fun dialog(activity: FragmentActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun listShowsServerCardsAndOpensDetail() {
        val list = start(NautilusStampCardUI.router.createIntent(context, NautilusStampCardScreenType.STAMP_CARD_LIST)!!)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.adapter?.itemCount == 2 }
        val titles = (0 until 2).map { item(recycler, it).findViewById<TextView>(R.id.text_view_title).text.toString() }
        assertEquals(listOf("Cafe stamp card", "Museum visit card"), titles)

        item(recycler, 1).performClick()
        val detailIntent = shadowOf(list).nextStartedActivity
        assertEquals(StampCardDetailWithGpsActivity::class.java.name, detailIntent.component!!.className)
        val detail = start(detailIntent)
        waitUntil { detail.findViewById<TextView>(R.id.text_view_title).text.isNotEmpty() }
        assertEquals("Museum visit card", detail.findViewById<TextView>(R.id.text_view_title).text.toString())
    }

    @Test
    fun qrCheckInAddsStampAndCompletesCard() {
        val detail = openDetail(2)
        checkIn(detail, "MUSEUM-QR-002")
        waitUntil { dialog(detail, "COMPLETE") != null }
        assertEquals(StampCardCompleteDialogFragment::class.java, dialog(detail, "COMPLETE")!!.javaClass)
        assertEquals(1, server.state["stamp.total.${NautilusIdentify.pid}.2"])
        // The completed card's check-in stays off.
        assertEquals(false, detail.findViewById<View>(R.id.button_check_in).isEnabled)
    }

    @Test
    fun checkInWithinIntervalShowsIntervalError() {
        val detail = openDetail(1)
        checkIn(detail, "CAFE-QR-001")
        waitUntil { server.state["stamp.total.${NautilusIdentify.pid}.1"] == 1 }
        checkIn(detail, "CAFE-QR-001")
        waitUntil { dialog(detail, "CHECK_IN_ERROR") != null }
        assertEquals(config.checkinIntervalFailureErrorDialogMessage, dialog(detail, "CHECK_IN_ERROR")!!.requireArguments().getString("message"))
        assertEquals(1, server.state["stamp.total.${NautilusIdentify.pid}.1"])
    }

    @Test
    fun gpsCheckInWithoutLocationShowsLocationError() {
        NautilusStampCardUI.checkInMethod = NautilusStampCheckInMethod.QR_CODE_PLUS_GPS
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val detail = openDetail(1)
        detail.findViewById<View>(R.id.button_check_in).performClick()
        waitUntil { dialog(detail, "LOCATION_PROVIDER_ERROR") != null }
        assertEquals(config.checkinGetLocationInfoErrorDialogMessage, dialog(detail, "LOCATION_PROVIDER_ERROR")!!.requireArguments().getString("message"))
        assertNull(shadowOf(detail).nextStartedActivity)
    }

    @Test
    fun manualExchangeLowersRemainingCount() {
        server.state["stamp.total.${NautilusIdentify.pid}.2"] = 1
        val detail = openDetail(2)
        val prizes = detail.findViewById<RecyclerView>(R.id.recycler_prize)
        fun remaining() = item(prizes, 0).findViewById<TextView>(R.id.text_view_remaining_exchange_count).text.toString()
        assertEquals(config.detailPrizeRemainingCountFormat.format(1), remaining())

        item(prizes, 0).findViewById<View>(R.id.button_exchange).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text == config.exchangePrizeSuccessDialogMessage }
        assertEquals(1, server.state["stamp.exchanged.${NautilusIdentify.pid}.201"])

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { remaining() == config.detailPrizeRemainingCountFormat.format(0) }
    }
}
