package com.seldedex.ma2.stamp_rally_ui.view

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.load
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.stamp_rally.StampRally
import com.seldedex.ma2.stamp_rally.api.stampRallyApiClient
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyScreenType
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_rally_ui.R
import com.seldedex.ma2.util.imaging.ImagingUtil

/**
 * スタンプラリー一覧: the published rallies with the user's progress; a tap opens the detail screen.
 */
open class NautilusStampRallyListViewActivity : AppCompatActivity() {
    private var ready = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ready = setUpStampRallyScreen(R.layout.activity_stamp_rally_list, NautilusStampRallyUI.config.listScreenTitle) { load() }
        if (!ready) return
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { load() }
    }

    override fun onResume() {
        super.onResume()
        if (ready) load()
    }

    private fun load() = loadStampRallyData({ stampRallyApiClient.getStampRallies(NautilusApp.pid).stampRallyList }) { rallies ->
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        findViewById<RecyclerView>(R.id.recycler).adapter = StampRallyListAdapter(rallies, R.layout.view_stamp_rally_item, ::bindRally)
        rallies.isNotEmpty()
    }

    private fun bindRally(item: android.view.View, rally: StampRally) {
        val config = NautilusStampRallyUI.config
        item.findViewById<ImageView>(R.id.image_view_header).load(rally.headerImageUrl, ImagingUtil.getImageLoader(this)) {
            placeholder(R.drawable.ma_stamprally_list_cell_no_image)
            error(R.drawable.ma_stamprally_list_cell_no_image)
            fallback(R.drawable.ma_stamprally_list_cell_no_image)
        }
        item.setText(R.id.text_view_title, rally.stampRallyTitle)
        item.setText(R.id.text_view_period, publishPeriodText(rally.publishStartDateTime, rally.publishEndDateTime))
        item.setText(R.id.text_view_stamp_number, config.stampNumberFormat.format(rally.numberOfVisitedSpots, rally.numberOfSpots))
        item.setOnClickListener {
            NautilusStampRallyUI.router.createIntent(
                this, NautilusStampRallyScreenType.STAMP_RALLY_DETAIL, NautilusStampRallyDetailNavParams.createBundle(rally.stampRallyId)
            )?.let { startActivity(it) }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
