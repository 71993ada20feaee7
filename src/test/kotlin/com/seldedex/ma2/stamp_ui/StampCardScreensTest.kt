/*
 * Exercises the stamp-card list, detail, check-in and prize-exchange screens against the server.
 * The server's state map both seeds the data and records stamps and exchanges, under keys built
 * from the identify pid and a card or prize id. Tests open screens through the router's intents
 * and follow started activities through Robolectric shadows. They drive the code reader by typing
 * into the scanner view and tapping its scan button, and they check outcomes through dialog
 * fragments found by tag and the message argument each one carries. GPS tests first switch the
 * backend check-in method with useGps. One test uses AppDriver so that the finishing reader really
 * hands control back to the detail.
 */
package com.seldedex.ma2.stamp_ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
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
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardDetailViewFragment
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardRequestType
import com.seldedex.ma2.start.AppDriver
import com.seldedex.ma2.stamp_ui.view.NautilusStampCardDetailViewFragment.StampCardCompleteDialogFragment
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.CodeScannerCamera

@RunWith(MaTestRunner::class)
class StampCardScreensTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Read on every access, so the tests see the config the UI module holds at that moment.
     */
    private val config get() = NautilusStampCardUI.config

    @Before
    fun waitForSdk() = waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED && NautilusIdentify.pid != null }

    /** The backend's config asks for QR code plus GPS check-ins; the device is at [latitude], [longitude] when given. */
    private fun useGps(permission: String? = null, latitude: Double? = null, longitude: Double = 139.638) {
        // Writing the value alone changes nothing until reload. The wait ensures the UI module has
        // picked up QR_CODE_PLUS_GPS before any screen opens.
        server.state["config.values"] = mapOf("ma_stampcard_checkInMethod" to "QR_CODE_PLUS_GPS")
        NautilusConfig.reload()
        waitUntil { NautilusStampCardUI.checkInMethod == NautilusStampCheckInMethod.QR_CODE_PLUS_GPS }
        // When no permission is passed, none is granted. The location-error test relies on this.
        permission?.let { shadowOf(context).grantPermissions(it) }
        // The GPS provider is enabled even when no permission or fix is given.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Without a latitude no fix is simulated, so the location manager starts with no location
        // to report.
        latitude?.let { simulateLocation(it, longitude) }
    }

    private val locationManager get() = context.getSystemService(LocationManager::class.java)

    /**
     * The simulated fix carries the current wall-clock time.
     */
    private fun simulateLocation(latitude: Double, longitude: Double) = shadowOf(locationManager).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis() })

    /**
     * Asks the router for the detail intent of a card id. The !! throws if the router returns
     * none.
     */
    private fun detailIntent(stampCardId: Int) = NautilusStampCardUI.router.createIntent(
        context, NautilusStampCardScreenType.STAMP_CARD_DETAIL, NautilusStampCardDetailNavParams.createBundle(stampCardId, isSingle = false))!!

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()

    private fun openDetail(stampCardId: Int): FragmentActivity {
        val activity = start(detailIntent(stampCardId))
        // list_state_view turning GONE marks the card as loaded. Callers read titles and buttons
        // only after that.
        waitUntil { activity.findViewById<View>(R.id.list_state_view).visibility == View.GONE }
        return activity
    }

    /** Lays the list out and gives the item view at [position]. */
    private fun item(recycler: RecyclerView, position: Int): View {
        // A fixed-size measure and layout pass makes the recycler bind holders. A row that was not
        // laid out has no holder and the !! throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 4000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps check-in, then reads [code] with the reader screen the detail opens. */
    private fun checkIn(detail: Activity, code: String) {
        detail.findViewById<View>(R.id.button_check_in).performClick()
        val readerIntent = shadowOf(detail).nextStartedActivity
        // Fails the test before the scanner view is looked up in the wrong screen.
        assertEquals(BasicCodeReaderActivity::class.java.name, readerIntent.component!!.className)
        // The reader is started beside the still-resumed detail and never finished here. Callers
        // wait on server state or a dialog for the outcome.
        camera(start(readerIntent)).apply { input.setText(code); scanButton.performClick() }
    }

    private fun camera(reader: Activity) =
        (reader.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as CodeScannerCamera

    /**
     * Null while no fragment has that tag. The cast is to a nullable type, so asking for an absent
     * dialog is not an error.
     */
    private fun dialog(activity: FragmentActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun listShowsServerCardsAndOpensDetail() {
        val list = start(NautilusStampCardUI.router.createIntent(context, NautilusStampCardScreenType.STAMP_CARD_LIST)!!)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        // The list holds three cards, but only the first two titles are checked.
        waitUntil { recycler.adapter?.itemCount == 3 }
        val titles = (0 until 2).map { item(recycler, it).findViewById<TextView>(R.id.text_view_title).text.toString() }
        assertEquals(listOf("Cafe stamp card", "Museum visit card"), titles)

        // Row 1 is the second card, so the detail must show Museum visit card.
        item(recycler, 1).performClick()
        val detailIntent = shadowOf(list).nextStartedActivity
        assertEquals(StampCardDetailWithGpsActivity::class.java.name, detailIntent.component!!.className)
        val detail = start(detailIntent)
        waitUntil { detail.findViewById<TextView>(R.id.text_view_title).text.isNotEmpty() }
        assertEquals("Museum visit card", detail.findViewById<TextView>(R.id.text_view_title).text.toString())
    }

    @Test
    fun cardWithNoStampsOpens() {
        // Sets the first seeded card's stamp count to zero before the detail opens, so the screen
        // has to load a card with no stamp slots.
        @Suppress("UNCHECKED_CAST")
        (server.section("stamp")["cards"] as List<MutableMap<String, Any?>>)[0]["numberOfStamps"] = 0
        assertEquals("Cafe stamp card", openDetail(1).findViewById<TextView>(R.id.text_view_title).text.toString())
    }

    @Test
    fun qrCheckInAddsStampAndCompletesCard() {
        // In this seed data a single stamp completes card 2, so one QR check-in brings up the
        // COMPLETE dialog.
        val detail = openDetail(2)
        checkIn(detail, "MUSEUM-QR-002")
        waitUntil { dialog(detail, "COMPLETE") != null }
        assertEquals(StampCardCompleteDialogFragment::class.java, dialog(detail, "COMPLETE")!!.javaClass)
        // Stamps are counted on the server under stamp.total.<pid>.<card id>.
        assertEquals(1, server.state["stamp.total.${NautilusIdentify.pid}.2"])
        // The completed card's check-in stays off.
        assertEquals(false, detail.findViewById<View>(R.id.button_check_in).isEnabled)
    }

    @Test
    fun checkInWithinIntervalShowsIntervalError() {
        val detail = openDetail(1)
        checkIn(detail, "CAFE-QR-001")
        // The first check-in must be recorded before the second is sent. Otherwise the two
        // requests could overlap and the interval rule would not be what is tested.
        waitUntil { server.state["stamp.total.${NautilusIdentify.pid}.1"] == 1 }
        checkIn(detail, "CAFE-QR-001")
        waitUntil { dialog(detail, "CHECK_IN_ERROR") != null }
        assertEquals(config.checkinIntervalFailureErrorDialogMessage, dialog(detail, "CHECK_IN_ERROR")!!.requireArguments().getString("message"))
        // The refused second check-in leaves the total at 1.
        assertEquals(1, server.state["stamp.total.${NautilusIdentify.pid}.1"])
    }

    @Test
    fun gpsCheckInWithoutLocationShowsLocationError() {
        // No permission and no fix, so tapping check-in must fail on location before any reader
        // starts.
        useGps()
        val detail = openDetail(1)
        detail.findViewById<View>(R.id.button_check_in).performClick()
        waitUntil { dialog(detail, "LOCATION_PROVIDER_ERROR") != null }
        assertEquals(config.checkinGetLocationInfoErrorDialogMessage, dialog(detail, "LOCATION_PROVIDER_ERROR")!!.requireArguments().getString("message"))
        assertNull(shadowOf(detail).nextStartedActivity.component)
    }

    @Test
    fun manualExchangeLowersRemainingCount() {
        // Seeds one stamp on card 2, so its first prize shows one exchange remaining.
        server.state["stamp.total.${NautilusIdentify.pid}.2"] = 1
        val detail = openDetail(2)
        val prizes = detail.findViewById<RecyclerView>(R.id.recycler_prize)
        // A local function, so each read lays the prize list out again and sees the latest bound
        // text.
        fun remaining() = item(prizes, 0).findViewById<TextView>(R.id.text_view_remaining_exchange_count).text.toString()
        assertEquals(config.detailPrizeRemainingCountFormat.format(1), remaining())

        // Exchange opens a confirmation AlertDialog, and its positive button sends the exchange.
        item(prizes, 0).findViewById<View>(R.id.button_exchange).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once the server has answered, the latest dialog is the success alert.
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text == config.exchangePrizeSuccessDialogMessage }
        // The exchange is counted on the server under the prize id 201 for this pid.
        assertEquals(1, server.state["stamp.exchanged.${NautilusIdentify.pid}.201"])

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the success alert is closed, the remaining count must drop to 0.
        waitUntil { remaining() == config.detailPrizeRemainingCountFormat.format(0) }
    }

    @Test
    fun blankCodeShowsReadErrorWhenDetailIsBack() {
        // AppDriver is used here because only it finishes the reader, resumes the detail beneath
        // it and delivers the reader's result to it.
        val driver = AppDriver()
        driver.launch(detailIntent(1))
        // Runs the app for up to 10 s until the loaded detail is on top.
        driver.run(10_000) { it?.findViewById<View>(R.id.list_state_view)?.visibility == View.GONE }
        driver.top!!.findViewById<View>(R.id.button_check_in).performClick()
        driver.run(5_000) { it is BasicCodeReaderActivity }
        // Scans with the input left empty.
        camera(driver.top!!).scanButton.performClick()
        // The error must appear on the detail after the reader has gone, so the condition checks
        // both the top class and the dialog.
        assertTrue(driver.run(5_000) { it is StampCardDetailWithGpsActivity && dialog(it, "CHECK_IN_ERROR") != null })
        assertEquals(config.qrCodeReaderReadErrorDialogMessage, dialog(driver.top as FragmentActivity, "CHECK_IN_ERROR")!!.requireArguments().getString("message"))
    }

    @Test
    fun checkInAnsweredWhileAwayShowsPrizeOnReturn() {
        // Card 1 starts with two stamps, so the check-in below is the one after which the PRIZE
        // dialog is expected.
        server.state["stamp.total.${NautilusIdentify.pid}.1"] = 2
        val controller = Robolectric.buildActivity(StampCardDetailWithGpsActivity::class.java, detailIntent(1)).setup()
        // single throws unless exactly one detail fragment is attached.
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<NautilusStampCardDetailViewFragment>().single()
        waitUntil { fragment.viewModel.stampCard.value != null }
        // Pausing and stopping first makes the check-in answer arrive while the screen is not
        // visible.
        controller.pause().stop()
        // Calls the view model's checkIn directly with null as its second argument, bypassing the
        // reader.
        fragment.viewModel.checkIn("CAFE-QR-001", null)
        // requestResult carries the type of the last finished request. Waiting on it proves the
        // answer came in while the screen was stopped.
        waitUntil { fragment.viewModel.requestResult.value?.requestType == NautilusStampCardRequestType.CHECK_IN.typeValue }
        // The PRIZE dialog is expected only after restart and resume.
        controller.restart().resume()
        waitUntil { dialog(controller.get(), "PRIZE") != null }
    }

    @Test
    fun gpsCheckInAtThePlaceAddsStamp() {
        // Grants fine permission and places a fix at 35.4440, 139.638 before the detail opens.
        // With these the check-in on card 4 is recorded.
        useGps(Manifest.permission.ACCESS_FINE_LOCATION, 35.4440)
        checkIn(openDetail(4), "HARBOR-QR-004")
        waitUntil { server.state["stamp.total.${NautilusIdentify.pid}.4"] == 1 }
    }

    @Test
    fun gpsCheckInAwayFromThePlaceIsRefused() {
        // With a fix at 34.70, 135.50 the same check-in is refused with checkinErrorDialogMessage.
        useGps(Manifest.permission.ACCESS_FINE_LOCATION, 34.70, 135.50)
        val detail = openDetail(4)
        checkIn(detail, "HARBOR-QR-004")
        waitUntil { dialog(detail, "CHECK_IN_ERROR") != null }
        assertEquals(config.checkinErrorDialogMessage, dialog(detail, "CHECK_IN_ERROR")!!.requireArguments().getString("message"))
        // A refused check-in writes no total at all.
        assertNull(server.state["stamp.total.${NautilusIdentify.pid}.4"])
    }

    @Test
    fun approximateLocationWithNoCachedFixStillChecksIn() {
        // Grants coarse permission only and no fix, so the location arrives only after check-in
        // has been tapped.
        useGps(Manifest.permission.ACCESS_COARSE_LOCATION)
        val detail = openDetail(4)
        detail.findViewById<View>(R.id.button_check_in).performClick()
        simulateLocation(35.4440, 139.638)
        // peek leaves the intent queued. The test passes once the detail starts the reader.
        waitUntil { shadowOf(detail).peekNextStartedActivity()?.component?.className == BasicCodeReaderActivity::class.java.name }
    }
}
