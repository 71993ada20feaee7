package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.Shop

/**
 * 店舗一覧のアダプター。お気に入りのチェックで onFavoriteChanged を呼ぶ。
 */
internal class ShopListAdapter(private val onFavoriteChanged: (Shop, Boolean, CheckBox) -> Unit) :
    ListAdapter<Shop, ShopListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.shop_item_name)
        val address: TextView = view.findViewById(R.id.shop_item_address)
        val favorite: CheckBox = view.findViewById(R.id.shop_item_favorite)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.shop_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val shop = getItem(position)
        val context = holder.itemView.context
        val prefecture = context.resources.getStringArray(R.array.shop_prefecture_names).getOrNull(shop.prefectureCode - 1).orEmpty()
        holder.name.text = shop.shopName
        holder.address.text = shop.distanceMeters?.let { context.getString(R.string.shop_distance, prefecture + shop.address.orEmpty(), it / 1000) }
            ?: (prefecture + shop.address.orEmpty())
        holder.favorite.setOnCheckedChangeListener(null)
        holder.favorite.isChecked = shop.isFavorite
        holder.favorite.setOnCheckedChangeListener { box, checked -> onFavoriteChanged(shop, checked, box as CheckBox) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Shop>() {
            override fun areItemsTheSame(oldItem: Shop, newItem: Shop) = oldItem.shopId == newItem.shopId
            override fun areContentsTheSame(oldItem: Shop, newItem: Shop) = oldItem == newItem
        }
    }
}
