/*
 * Binds paged ContentForView items to list rows and reports taps through the onClick lambda. DIFF
 * lets the paging library work out which rows changed between submissions.
 */
package com.seldedex.ma2.content.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.seldedex.ma2.content.R
import com.seldedex.ma2.util.imaging.ImagingUtil

/**
 * コンテンツ一覧のアダプター。項目のタップで onClick を呼ぶ。
 */
internal class ContentListAdapter(private val onClick: (ContentForView) -> Unit) :
    PagingDataAdapter<ContentForView, ContentListAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.content_item_image)
        val title: TextView = view.findViewById(R.id.content_item_title)
        val date: TextView = view.findViewById(R.id.content_item_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem can return null for an item that is not loaded yet; such a row is left as it
        // was.
        val item = getItem(position) ?: return
        holder.title.text = item.title
        holder.date.text = item.publishDate
        // Loading on every bind replaces the image left over from a recycled row.
        holder.image.load(item.imageUrl, ImagingUtil.getImageLoader(holder.image.context))
        // The listener is set on each bind, so a recycled row reports its current item.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ContentForView>() {
            // Two items count as the same when contentId matches. Data class equality then
            // compares every field, so a changed favourite or title redraws the row.
            override fun areItemsTheSame(oldItem: ContentForView, newItem: ContentForView) = oldItem.contentId == newItem.contentId
            override fun areContentsTheSame(oldItem: ContentForView, newItem: ContentForView) = oldItem == newItem
        }
    }
}
