/*
 * Lists every stamp rally returned by the API with its header image, publish period and
 * visited-spot count. Tapping a row opens that rally's detail screen, and pulling down reloads the
 * list. fetch supplies the list and show binds it, clearing the refresh indicator and reporting
 * whether any rally came back.
 */
package com.seldedex.ma2.stamp_rally_ui.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.load
import com.seldedex.ma2.stamp_rally.StampRally
import com.seldedex.ma2.stamp_rally.api.stampRallyApiClient
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyScreenType
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_rally_ui.R
import com.seldedex.ma2.stamp_ui.view.SimpleListAdapter
import com.seldedex.ma2.stamp_ui.view.periodText
import com.seldedex.ma2.stamp_ui.view.setText
import com.seldedex.ma2.util.imaging.ImagingUtil

/** スタンプラリー一覧: the published rallies with the user's progress; a tap opens the detail. */
open class NautilusStampRallyListViewActivity : StampRallyScreenActivity<List<StampRally>>(R.layout.activity_stamp_rally_list) {
    private val config get() = NautilusStampRallyUI.config

    override val screenTitle get() = config.listScreenTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looked up with safe calls, so a layout without these views skips this setup.
        findViewById<RecyclerView>(R.id.recycler)?.layoutManager = LinearLayoutManager(this)
        // Pull to refresh reruns load(), and show clears the indicator once new data is bound.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setOnRefreshListener { load() }
    }

    override suspend fun fetch() = stampRallyApiClient.getStampRallies().stampRallyList

    override fun show(data: List<StampRally>): Boolean {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        // A new adapter is created each time, replacing the whole list.
        findViewById<RecyclerView>(R.id.recycler).adapter = SimpleListAdapter(data, R.layout.view_stamp_rally_item, ::bind)
        // Returns false when the API returned no rallies.
        return data.isNotEmpty()
    }

    private fun bind(item: View, rally: StampRally) {
        // The same no-image drawable serves as the placeholder and as the error image.
        item.findViewById<ImageView>(R.id.image_view_header).load(rally.headerImageUrl, ImagingUtil.getImageLoader(this)) {
            placeholder(R.drawable.ma_stamprally_list_cell_no_image)
            error(R.drawable.ma_stamprally_list_cell_no_image)
        }
        item.setText(R.id.text_view_title, rally.stampRallyTitle)
        item.setText(R.id.text_view_period, periodText(rally.publishStartDateTime, rally.publishEndDateTime, config.publishDatetimeFormat, config.publishPeriodInfix))
        item.setText(R.id.text_view_stamp_number, config.stampNumberFormat.format(rally.numberOfVisitedSpots, rally.numberOfSpots))
        // Opens the detail screen with this rally's id; nothing starts if the router returns no
        // intent.
        item.setOnClickListener {
            NautilusStampRallyUI.router.createIntent(
                this, NautilusStampRallyScreenType.STAMP_RALLY_DETAIL, NautilusStampRallyDetailNavParams.createBundle(rally.stampRallyId)
            )?.let { startActivity(it) }
        }
    }
}
