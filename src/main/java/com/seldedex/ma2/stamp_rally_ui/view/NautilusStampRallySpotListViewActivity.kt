package com.seldedex.ma2.stamp_rally_ui.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.stamp_rally.StampRallySpot
import com.seldedex.ma2.stamp_rally.api.stampRallyApiClient
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_rally_ui.R
import com.seldedex.ma2.util.imaging.ImagingUtil

/**
 * スタンプラリーのスポット一覧 (extras: [NautilusStampRallyDetailNavParams]): each spot with whether the
 * user has visited it.
 */
open class NautilusStampRallySpotListViewActivity : AppCompatActivity() {
    private var ready = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ready = setUpStampRallyScreen(R.layout.activity_stamp_rally_spot_list, NautilusStampRallyUI.config.spotListScreenTitle) { load() }
        if (!ready) return
        findViewById<RecyclerView>(R.id.recycler_spot_list).layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        if (ready) load()
    }

    private fun load() {
        val stampRallyId = NautilusStampRallyDetailNavParams.parse(intent.extras).stampRallyId
        loadStampRallyData({ stampRallyApiClient.getStampRally(stampRallyId, NautilusApp.pid).spotList }) { spots ->
            findViewById<RecyclerView>(R.id.recycler_spot_list).adapter =
                StampRallyListAdapter(spots, R.layout.view_stamp_rally_spot_item, ::bindSpot)
            spots.isNotEmpty()
        }
    }

    private fun bindSpot(item: View, spot: StampRallySpot) {
        val config = NautilusStampRallyUI.config
        val noImage = if (spot.isVisited) {
            R.drawable.ma_stamprally_spot_list_cell_visited_no_image
        } else {
            R.drawable.ma_stamprally_spot_list_cell_not_visited_no_image
        }
        item.findViewById<ImageView>(R.id.image_view_spot).load(spot.imageUrl, ImagingUtil.getImageLoader(this)) {
            placeholder(noImage)
            error(noImage)
            fallback(noImage)
        }
        item.findViewById<View>(R.id.image_view_overlay).visibility = if (spot.isVisited) View.VISIBLE else View.GONE
        item.setText(R.id.text_view_title, spot.spotName)
        item.setText(R.id.text_view_information, if (spot.isVisited) config.spotVisitedText else config.spotNotVisitedText)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
