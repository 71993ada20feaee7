/*
 * Shows one stamp rally fetched by id: its header image, period, text, visited-spot count and
 * prize list, plus a check-in button while spots remain. Check-in runs in order: startCheckIn
 * registers this activity as the code reader handler and gets a location when the rally requires
 * one. It then opens the QR reader. handleCodeText posts the code with that location, reports the
 * result in a dialog and reloads. stampRally and latestLocation carry state between these steps.
 */
package com.seldedex.ma2.stamp_rally_ui.view

import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.seldedex.ma2.code_reader.NautilusCodeFormat
import com.seldedex.ma2.code_reader.NautilusCodeReader
import com.seldedex.ma2.code_reader.NautilusCodeReaderHandler
import com.seldedex.ma2.code_reader.NautilusCodeReaderNavParams
import com.seldedex.ma2.code_reader.NautilusCodeReaderSetting
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.stamp_rally.StampRally
import com.seldedex.ma2.stamp_rally.StampRallyPrize
import com.seldedex.ma2.stamp_rally.api.StampRallyCheckInRequest
import com.seldedex.ma2.stamp_rally.api.stampRallyApiClient
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyScreenType
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_rally_ui.R
import com.seldedex.ma2.stamp_ui.view.SimpleListAdapter
import com.seldedex.ma2.stamp_ui.view.periodText
import com.seldedex.ma2.stamp_ui.view.setText
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * スタンプラリー詳細 (extras: [NautilusStampRallyDetailNavParams]): progress, prizes, the spot list and
 * check-in by QR code, with the user's location first when the rally asks for it.
 */
open class NautilusStampRallyDetailViewActivity : StampRallyScreenActivity<StampRally>(R.layout.activity_stamp_rally_detail),
    NautilusCodeReaderHandler {
    private val config get() = NautilusStampRallyUI.config
    /**
     * Parsed from the intent extras on every access; the value is not cached.
     */
    private val stampRallyId get() = NautilusStampRallyDetailNavParams.parse(intent.extras).stampRallyId
    /**
     * Set by show; until then startCheckIn does nothing.
     */
    private var stampRally: StampRally? = null
    /**
     * Cleared at the start of each check-in so an earlier fix is not reused. It is set only for
     * rallies that require a location.
     */
    private var latestLocation: Location? = null

    override val screenTitle get() = config.detailScreenTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this container the rest of the setup is skipped. The button stays hidden until
        // show knows whether spots remain.
        val root = findViewById<View>(R.id.container_button_check_in) ?: return
        root.visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_prize).layoutManager = LinearLayoutManager(this)
        window.decorView.apply {
            setText(R.id.button_check_in, config.checkinButtonText)
            setText(R.id.button_spot_list, config.spotListButtonText)
            setText(R.id.text_view_stamp_number_title, config.stampNumberTitle)
            setText(R.id.text_view_prize_header_title, config.prizeHeaderTitle)
        }
        findViewById<View>(R.id.button_check_in).setOnClickListener { startCheckIn() }
        // The spot list screen gets the same id bundle; if the router returns no intent, nothing
        // starts.
        findViewById<View>(R.id.button_spot_list).setOnClickListener {
            NautilusStampRallyUI.router.createIntent(
                this, NautilusStampRallyScreenType.STAMP_RALLY_SPOT_LIST, NautilusStampRallyDetailNavParams.createBundle(stampRallyId)
            )?.let { startActivity(it) }
        }
    }

    override suspend fun fetch() = stampRallyApiClient.getStampRally(stampRallyId)

    override fun show(data: StampRally): Boolean {
        stampRally = data
        findViewById<ImageView>(R.id.image_view_header).load(data.headerImageUrl, ImagingUtil.getImageLoader(this)) {
            error(R.drawable.ma_stamprally_detail_no_header_image)
        }
        window.decorView.apply {
            setText(R.id.text_view_title, data.stampRallyTitle)
            setText(R.id.text_view_period, periodText(data.publishStartDateTime, data.publishEndDateTime, config.publishDatetimeFormat, config.publishPeriodInfix))
            setText(R.id.text_view_information, data.stampRallyText)
            setText(R.id.text_view_stamp_number, config.stampNumberFormat.format(data.numberOfVisitedSpots, data.numberOfSpots))
        }
        // A new adapter is created on each show, so a reload replaces the whole prize list.
        findViewById<RecyclerView>(R.id.recycler_prize).adapter = SimpleListAdapter(data.prizeList, R.layout.view_stamp_rally_prize_item, ::bindPrize)
        // Check-in stays offered until every spot is visited.
        findViewById<View>(R.id.container_button_check_in).visibility =
            if (data.numberOfVisitedSpots < data.numberOfSpots) View.VISIBLE else View.GONE
        // Always returns true, even when there are no prizes.
        return true
    }

    private fun bindPrize(item: View, prize: StampRallyPrize) {
        item.findViewById<ImageView>(R.id.image_view_prize).load(prize.imageUrl, ImagingUtil.getImageLoader(this)) {
            error(R.drawable.ma_stamprally_detail_no_prize_image)
        }
        item.setText(R.id.text_view_prize, prize.prizeTitle)
        // An achieved prize shows the achieved text instead of its required count.
        item.setText(R.id.text_view_message, if (prize.isAchieved) config.prizeAchievedText else config.prizeRequiredSpotsFormat.format(prize.requiredNumberOfSpots))
    }

    private fun startCheckIn() {
        val rally = stampRally ?: return
        // Registered before the reader opens, so the scanned text comes back to this activity's
        // handleCodeText.
        NautilusCodeReader.setCodeReaderHandler(this)
        latestLocation = null
        // When no location is needed, the reader opens at once and the request carries null
        // coordinates.
        if (!rally.requiresLocation) return openCodeReader()
        val callback = object : NautilusLocationProvider.Callback {
            override fun onSuccessUpdateLocation(location: Location) {
                latestLocation = location
                openCodeReader()
            }

            // On failure the reader is not opened; the user sees the location error dialog
            // instead.
            override fun onFailureUpdateLocation(cause: Exception?) = showDialog(config.checkinErrorDialogTitle, config.checkinLocationErrorDialogMessage)
        }
        // Uses only the app-wide provider; when there is none, the same location error dialog is
        // shown.
        NautilusApp.locationProvider?.requestUpdateUserLocation(callback)
            ?: showDialog(config.checkinErrorDialogTitle, config.checkinLocationErrorDialogMessage)
    }

    private fun openCodeReader() {
        val setting = NautilusCodeReaderSetting(config.qrCodeReaderTitle, config.qrCodeReaderDescription, NautilusCodeFormat.QR_CODE)
        startActivity(NautilusStampRallyUI.router.routeQrCodeReader(this, NautilusCodeReaderNavParams.createBundle(setting)))
    }

    /**
     * Runs when the reader returns a code. The check-in is sent in the background, and true is
     * returned before it completes.
     */
    override fun handleCodeText(codeText: String): Boolean {
        val request = StampRallyCheckInRequest(codeText, latestLocation?.latitude, latestLocation?.longitude)
        lifecycleScope.launch {
            try {
                val result = stampRallyApiClient.checkIn(stampRallyId, request)
                // Builds one line for the spot, then one per achieved prize, e.g. a spot and two
                // prizes give three lines.
                val lines = listOf(config.checkinSuccessDialogMessageFormat.format(result.spot.spotName)) +
                    result.achievedPrizeList.map { config.checkinPrizeAchievedFormat.format(it.prizeTitle.orEmpty()) }
                showDialog(config.checkinSuccessDialogTitle, lines.joinToString("\n"))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Plank.w("stamp rally check-in failed: $e")
                showDialog(config.checkinErrorDialogTitle, config.checkinErrorDialogMessage)
            }
            // Reloads after both success and failure, so the count, the prizes and the check-in
            // button reflect the server.
            load()
        }
        return true
    }

    /**
     * A code that could not be read shows the read error dialog, and no request is sent.
     */
    override fun handleCodeDetectionError(e: Exception): Boolean {
        showDialog(config.checkinErrorDialogTitle, config.codeReadErrorDialogMessage)
        return true
    }

    /**
     * The close button has no listener; the dialog dismisses itself when the button is tapped.
     */
    private fun showDialog(title: String, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(config.dialogCloseButtonText, null).show()
    }
}
