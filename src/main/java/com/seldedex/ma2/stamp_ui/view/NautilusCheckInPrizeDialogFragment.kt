package com.seldedex.ma2.stamp_ui.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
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

/**
 * チェックインで獲得した特典のダイアログ. Tapping a prize reports it; closing the dialog reports the
 * check-in as done.
 */
class NautilusCheckInPrizeDialogFragment : DialogFragment() {

    interface CheckInPrizeListener {
        fun onCheckInSucceeded()

        fun onPrizeClick(prizeId: Int)
    }

    private var listener: CheckInPrizeListener? = null

    fun setListener(listener: CheckInPrizeListener) {
        this.listener = listener
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val prizes = arguments?.getSerializable(ARG_PRIZES) as? List<NautilusCheckInPrizeForView> ?: emptyList()
        val root = layoutInflater.inflate(R.layout.fragment_stamp_card_check_in_prize, null)
        root.findViewById<TextView>(R.id.text_view_title).text = NautilusStampCardUI.config.checkInPrizeDialogTitle
        root.findViewById<ImageView>(R.id.image_button_close).apply {
            setImageResource(R.drawable.ma_stampcard_detail_stamp_prize_auto_exchanged_dialog_close_button)
            setOnClickListener { dismiss() }
        }
        root.findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PrizeAdapter(prizes)
        }
        return AlertDialog.Builder(requireActivity()).setView(root).create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onCheckInSucceeded()
    }

    private inner class PrizeAdapter(private val prizes: List<NautilusCheckInPrizeForView>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = prizes.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_stamp_check_in_prize_item, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val prize = prizes[position]
            holder.itemView.findViewById<ImageView>(R.id.image_view_prize).load(prize.imagePath, ImagingUtil.getImageLoader(holder.itemView.context)) {
                fallback(R.drawable.ma_stampcard_detail_stamp_prize_auto_exchanged_dialog_no_prize_image)
                error(R.drawable.ma_stampcard_detail_stamp_prize_auto_exchanged_dialog_no_prize_image)
            }
            holder.itemView.findViewById<TextView>(R.id.text_view_prize).text = prize.prizeTitle
            holder.itemView.setOnClickListener { prize.prizeId?.let { listener?.onPrizeClick(it) } }
        }
    }

    companion object {
        private const val ARG_PRIZES = "prizes"

        fun newInstance(prizes: List<NautilusCheckInPrizeForView>) = NautilusCheckInPrizeDialogFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_PRIZES, ArrayList(prizes)) }
        }
    }
}
