/*
 * Binds each Shop to a row showing its name, its prefecture name plus address (with a distance
 * when one is known) and a favorite checkbox. Toggling the checkbox sends the change to the server
 * in the given scope. On success the list is resubmitted with the updated flag; on failure every
 * row is rebound, so the checkbox returns to the Shop's stored value.
 */
package com.seldedex.ma2.shop.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.Shop
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 店舗一覧のアダプター。お気に入りのチェックでサーバーのお気に入りを登録・解除する（失敗時は元に戻す）。
 */
internal class ShopListAdapter(private val scope: CoroutineScope) :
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
        // prefectureCode is 1-based in shop_prefecture_names, and an unknown code gives an empty
        // prefix.
        val prefecture = context.resources.getStringArray(R.array.shop_prefecture_names).getOrNull(shop.prefectureCode - 1).orEmpty()
        holder.name.text = shop.shopName
        holder.address.text = shop.distanceMeters?.let { context.getString(R.string.shop_distance, prefecture + shop.address.orEmpty(), it / 1000) }
            ?: (prefecture + shop.address.orEmpty())
        // Detach the old listener first; otherwise setting isChecked on a recycled holder would
        // fire updateFavorite for this shop or the previous one.
        holder.favorite.setOnCheckedChangeListener(null)
        holder.favorite.isChecked = shop.isFavorite
        holder.favorite.setOnCheckedChangeListener { _, checked -> updateFavorite(shop, checked) }
    }

    private fun updateFavorite(shop: Shop, favorite: Boolean) {
        scope.launch {
            try {
                NautilusShop.updateFavoriteShop(shop.shopId, favorite)
                // Only the entry with the matching shopId is replaced, so the diff rebinds just
                // that row, whose isFavorite now matches the checkbox.
                submitList(currentList.map { if (it.shopId == shop.shopId) it.copy(isFavorite = favorite) else it })
            } catch (e: Exception) {
                Plank.w("update favorite shop failed", e)
                // The list itself is unchanged, so rebinding sets each checkbox back to
                // shop.isFavorite, which undoes the user's toggle.
                notifyDataSetChanged()
            }
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Shop>() {
            // Rows are matched by shopId and redrawn when the two items are not equal.
            override fun areItemsTheSame(oldItem: Shop, newItem: Shop) = oldItem.shopId == newItem.shopId
            override fun areContentsTheSame(oldItem: Shop, newItem: Shop) = oldItem == newItem
        }
    }
}
