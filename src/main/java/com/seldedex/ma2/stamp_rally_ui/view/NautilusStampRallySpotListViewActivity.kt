/*
 * Shows the spots of one stamp rally as a list. The base screen calls fetch on each resume, which
 * reads the rally id from the intent extras and asks the API client for that rally's spot list.
 * show then puts the spots into a SimpleListAdapter whose rows are filled by bind, and returns
 * false for an empty list so the base screen switches to its empty state.
 */
package com.seldedex.ma2.stamp_rally_ui.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.seldedex.ma2.stamp_rally.StampRallySpot
import com.seldedex.ma2.stamp_rally.api.stampRallyApiClient
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_rally_ui.R
import com.seldedex.ma2.stamp_ui.view.SimpleListAdapter
import com.seldedex.ma2.stamp_ui.view.setText
import com.seldedex.ma2.util.imaging.ImagingUtil

/** スタンプラリーのスポット一覧 (extras: [NautilusStampRallyDetailNavParams]): each spot and whether it was visited. */
open class NautilusStampRallySpotListViewActivity : StampRallyScreenActivity<List<StampRallySpot>>(R.layout.activity_stamp_rally_spot_list) {
    private val config get() = NautilusStampRallyUI.config

    override val screenTitle get() = config.spotListScreenTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout manager is set once here; each reload in show only swaps the adapter.
        findViewById<RecyclerView>(R.id.recycler_spot_list)?.layoutManager = LinearLayoutManager(this)
    }

    override suspend fun fetch() = stampRallyApiClient.getStampRally(NautilusStampRallyDetailNavParams.parse(intent.extras).stampRallyId).spotList

    override fun show(data: List<StampRallySpot>): Boolean {
        findViewById<RecyclerView>(R.id.recycler_spot_list).adapter = SimpleListAdapter(data, R.layout.view_stamp_rally_spot_item, ::bind)
        return data.isNotEmpty()
    }

    private fun bind(item: View, spot: StampRallySpot) {
        // The same no-image drawable is both the placeholder and the error image, so a visited
        // spot whose image URL is missing or fails still looks visited.
        val noImage = if (spot.isVisited) R.drawable.ma_stamprally_spot_list_cell_visited_no_image else R.drawable.ma_stamprally_spot_list_cell_not_visited_no_image
        item.findViewById<ImageView>(R.id.image_view_spot).load(spot.imageUrl, ImagingUtil.getImageLoader(this)) {
            placeholder(noImage)
            error(noImage)
        }
        // Rows are recycled, so the overlay is set both ways on every bind rather than only shown
        // for visited spots.
        item.findViewById<View>(R.id.image_view_overlay).visibility = if (spot.isVisited) View.VISIBLE else View.GONE
        item.setText(R.id.text_view_title, spot.spotName)
        item.setText(R.id.text_view_information, if (spot.isVisited) config.spotVisitedText else config.spotNotVisitedText)
    }
}
