/*
 * Shows the prizes a check-in earned in a dialog built from fragment arguments. newInstance stores
 * the prizes as a serializable ArrayList. onCreateDialog reads them back and lists them with
 * SimpleListAdapter, and the listener set through setListener hears prize taps and the dismissal.
 * The listener lives only in a field, so a fragment rebuilt by the system has none until
 * setListener is called again.
 */
package com.seldedex.ma2.stamp_ui.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI
import com.seldedex.ma2.stamp_ui.R
import com.seldedex.ma2.util.imaging.ImagingUtil
import java.io.Serializable

/** A prize the check-in earned, as the prize dialog shows it. */
data class NautilusCheckInPrizeForView(val prizeId: Int?, val prizeTitle: String?, val imagePath: String?) : Serializable

/** チェックインで獲得した特典のダイアログ. A tap on a prize reports it; closing reports the check-in as done. */
class NautilusCheckInPrizeDialogFragment : DialogFragment() {

    interface CheckInPrizeListener {
        fun onCheckInSucceeded()

        fun onPrizeClick(prizeId: Int)
    }

    /**
     * Null until setListener is called; every callback is null-checked, so without a listener the
     * event is dropped.
     */
    private var listener: CheckInPrizeListener? = null

    fun setListener(listener: CheckInPrizeListener) {
        this.listener = listener
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing or mistyped argument gives an empty list, and the dialog then shows no rows.
        val prizes = arguments?.getSerializable(ARG_PRIZES) as? List<NautilusCheckInPrizeForView> ?: emptyList()
        val root = layoutInflater.inflate(R.layout.fragment_stamp_card_check_in_prize, null)
        root.setText(R.id.text_view_title, NautilusStampCardUI.config.checkInPrizeDialogTitle)
        root.findViewById<ImageView>(R.id.image_button_close).apply {
            setImageResource(R.drawable.ma_stampcard_detail_stamp_prize_auto_exchanged_dialog_close_button)
            setOnClickListener { dismiss() }
        }
        root.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = SimpleListAdapter(prizes, R.layout.view_stamp_check_in_prize_item) { item, prize ->
                item.findViewById<ImageView>(R.id.image_view_prize).load(prize.imagePath, ImagingUtil.getImageLoader(item.context)) {
                    error(R.drawable.ma_stampcard_detail_stamp_prize_auto_exchanged_dialog_no_prize_image)
                }
                item.setText(R.id.text_view_prize, prize.prizeTitle)
                // Prizes without an id are shown, but a tap on them is ignored.
                item.setOnClickListener { prize.prizeId?.let { listener?.onPrizeClick(it) } }
            }
        }
        return AlertDialog.Builder(requireActivity()).setView(root).create()
    }

    /**
     * Runs on every dismissal, by the close button or otherwise, so completion is reported once
     * per closing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onCheckInSucceeded()
    }

    companion object {
        private const val ARG_PRIZES = "prizes"

        fun newInstance(prizes: List<NautilusCheckInPrizeForView>) = NautilusCheckInPrizeDialogFragment().apply {
            // Copied into an ArrayList, which is Serializable, before being stored.
            arguments = Bundle().apply { putSerializable(ARG_PRIZES, ArrayList(prizes)) }
        }
    }
}
