/*
 * Draws one numbered cell for each stamp of the card. Cells whose position is below
 * currentNumberOfStamps count as collected, and the final cell gets its own goal background. The
 * four backgrounds come from crossing these two tests, and the selected state follows the
 * collected test alone.
 */
package com.seldedex.ma2.stamp_ui.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp_ui.R

/**
 * The stamp spaces of a card: one numbered space per stamp, the collected ones stamped, the last
 * space drawn as the goal.
 */
class StampAdapter(
    private val stampCard: StampCard,
    @Suppress("unused") private val imageLoader: ImageLoader
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A negative numberOfStamps gives an empty list rather than a negative count.
     */
    override fun getItemCount() = stampCard.numberOfStamps.coerceAtLeast(0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.view_stamp_item, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions are 0-based, so with 3 stamps collected, positions 0, 1 and 2, shown as 1 to
        // 3, are stamped.
        val collected = position < stampCard.currentNumberOfStamps
        // With 5 stamps the goal is position 4, which is shown as 5.
        val last = position == stampCard.numberOfStamps - 1
        holder.itemView.findViewById<TextView>(R.id.text_view_stamp_num).apply {
            text = (position + 1).toString()
            isSelected = collected
            setBackgroundResource(
                when {
                    collected && last -> R.drawable.ma_stampcard_detail_collected_stamp_last
                    collected -> R.drawable.ma_stampcard_detail_collected_stamp_normal
                    last -> R.drawable.ma_stampcard_detail_non_collected_stamp_last
                    else -> R.drawable.ma_stampcard_detail_non_collected_stamp_normal
                }
            )
        }
    }
}
