/*
 * Binds coupons to list rows. Each row shows the first image, the title, and the period and state
 * texts from the CouponViewTexts helpers, and a tap passes the row's coupon to onClick.
 */
package com.seldedex.ma2.coupon.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.seldedex.ma2.coupon.R

/**
 * クーポン一覧のアダプター: 画像、タイトル、利用期間、状態を1行に表示する.
 */
@Suppress("DEPRECATION")
internal class CouponListAdapter(
    private val onClick: (CouponForView) -> Unit
) : RecyclerView.Adapter<CouponListAdapter.Holder>() {

    /**
     * Assigning replaces the whole list and redraws every row; there is no per-item diff.
     */
    var items: List<CouponForView> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Looks up the row views once per holder, so binding does not search the layout again.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.coupon_item_image)
        val title: TextView = view.findViewById(R.id.coupon_item_title)
        val period: TextView = view.findViewById(R.id.coupon_item_period)
        val state: TextView = view.findViewById(R.id.coupon_item_state)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.coupon_list_item, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val coupon = items[position]
        holder.image.load(coupon.couponImageList?.firstOrNull()?.imageUrl)
        holder.title.text = coupon.couponImageText
        holder.period.text = couponPeriodText(holder.itemView.context, coupon)
        holder.state.text = couponStateText(holder.itemView.context, coupon.couponState)
        // Set on every bind so that a recycled row reports the coupon now at its position, not an
        // earlier one.
        holder.itemView.setOnClickListener { onClick(coupon) }
    }
}
