/*
 * Binds each prize of one stamp card into a row from a single layout: an image, a title, a
 * required-stamp text and, for manual prizes only, a remaining count and an exchange button. The
 * prize list is read from the card on every call, so counts and rows follow whatever list the card
 * holds at that moment. A tap on the exchange button disables it and passes the prize to the
 * listener. The owner later calls onExchangeCancel with that row's holder to turn the button back
 * on.
 */
package com.seldedex.ma2.stamp_ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.load
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.StampPrizeInfo
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI
import com.seldedex.ma2.stamp_ui.R

/**
 * The prizes of a card. Manual prizes have an exchange button, enabled while the user can still
 * exchange them; a tap disables it until the exchange is cancelled ([onExchangeCancel]).
 */
class NautilusStampCardPrizeAdapter(
    private val stampCardDetailInfo: StampCard,
    private val imageLoader: ImageLoader,
    private val onExchangeButtonClickListener: OnExchangeButtonClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Gets the tapped prize after its button has already been disabled.
     */
    interface OnExchangeButtonClickListener {
        fun onClick(stampPrizeInfo: StampPrizeInfo)
    }

    private val prizes get() = stampCardDetailInfo.stampCardPrizeList

    override fun getItemCount() = prizes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_stamp_card_prize_item, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val prize = prizes[position]
        val config = NautilusStampCardUI.config
        val item = holder.itemView
        // Takes the image with the lowest sortNumber that has a URL, with a missing sortNumber
        // counting as 0, and sortedWith is stable so equal numbers keep list order. E.g. images
        // numbered 2 (with URL), 1 (no URL) and null (with URL) give the null-numbered one, since
        // it sorts as 0 ahead of both.
        val imageUrl = prize.prizeImageList?.sortedWith(PrizeImageComparator())?.firstOrNull { it.imageUrl != null }?.imageUrl
        item.findViewById<ImageView>(R.id.image_view_prize).load(imageUrl, imageLoader) {
            error(R.drawable.ma_stampcard_detail_no_prize_image)
        }
        item.findViewById<TextView>(R.id.text_view_prize).text = prize.prizeTitle
        // Without a required stamp count the text is set to null, which a TextView shows as empty.
        item.findViewById<TextView>(R.id.text_view_description).text =
            prize.requiredNumberOfStamps?.let { config.detailPrizeRequiredStampsFormat.format(it) }
        // Only manual prizes show the count and the button; all other types hide both with GONE,
        // so they take no space.
        val manual = prize.prizeType == StampPrizeInfo.PRIZE_TYPE_MANUAL
        item.findViewById<TextView>(R.id.text_view_remaining_exchange_count).apply {
            // A missing remaining count is shown as 0.
            text = config.detailPrizeRemainingCountFormat.format(prize.remainingExchangeCount ?: 0)
            visibility = if (manual) View.VISIBLE else View.GONE
        }
        item.findViewById<Button>(R.id.button_exchange).apply {
            text = config.detailPrizeExchangeButtonText
            visibility = if (manual) View.VISIBLE else View.GONE
            // Enabled only with at least one exchange left, and a null count counts as 0. It is
            // set on every bind, so a recycled or rebound row drops the disabled state a tap left
            // behind.
            isEnabled = (prize.remainingExchangeCount ?: 0) > 0
            setOnClickListener {
                // Disabled before the listener runs, so further taps on this row do nothing until
                // onExchangeCancel or a rebind enables it again.
                isEnabled = false
                onExchangeButtonClickListener.onClick(prize)
            }
        }
    }

    /** Gives the button back after the user cancelled the exchange. */
    fun onExchangeCancel(holder: RecyclerView.ViewHolder) {
        // Sets only the enabled flag; the text and visibility stay as the last bind left them.
        holder.itemView.findViewById<Button>(R.id.button_exchange).isEnabled = true
    }
}
