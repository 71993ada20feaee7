/*
 * Lists the stamp cards from the API and lets a host activity embed the list. The fragment sets
 * the action bar and wires the list state view. Its reload buttons, pull-to-refresh and every
 * resume all call load. load fetches through loadWithState on the view lifecycle, then fills the
 * RecyclerView with rows drawn by bind. A tap on a row asks the router for the detail screen,
 * marked as not single.
 */
package com.seldedex.ma2.stamp_ui.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.load
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.api.stampApiClient
import com.seldedex.ma2.stamp_ui.NautilusStampCardScreenType
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI
import com.seldedex.ma2.stamp_ui.R
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.NautilusListStateView

/** Puts the stamp card list into a container of the activity. */
interface NautilusStampCardListViewActivityInterface {
    /**
     * The cast requires the implementer to be a FragmentActivity; any other implementer throws
     * ClassCastException here.
     */
    fun transactStampCardListViewFragment(containerId: Int) {
        (this as FragmentActivity).supportFragmentManager.beginTransaction()
            .replace(containerId, NautilusStampCardListViewFragment())
            .commit()
    }
}

/** スタンプカード一覧: the published cards with the user's stamps; a tap opens the detail. Reloads on resume. */
class NautilusStampCardListViewFragment : Fragment(R.layout.fragment_stamp_card_list) {
    private val config get() = NautilusStampCardUI.config

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            title = config.listScreenTitle
            setDisplayHomeAsUpEnabled(true)
        }
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { load() }
        view.findViewById<NautilusListStateView>(R.id.list_state_view).apply {
            loading(config.listLoadingText)
            error(config.listLoadErrorTitle, config.listLoadErrorMessage, config.listReloadButtonText) { load() }
            empty(config.listEmptyStateTitle, config.listEmptyStateMessage, config.listEmptyStateShowReloadButton, config.listReloadButtonText) { load() }
        }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        // requireView throws when there is no view, so load must run between onViewCreated and the
        // view's destruction.
        val view = requireView()
        // Using viewLifecycleOwner ties the load to the view's lifecycle rather than the
        // fragment's.
        viewLifecycleOwner.loadWithState(view.findViewById(R.id.list_state_view), { stampApiClient.getStampCards().stampCardList }) { cards ->
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            view.findViewById<RecyclerView>(R.id.recycler).adapter = SimpleListAdapter(cards, R.layout.view_stamp_card_item, ::bind)
            // False for an empty list, which lets the state view show its empty state.
            cards.isNotEmpty()
        }
    }

    private fun bind(item: View, card: StampCard) {
        item.findViewById<ImageView>(R.id.image_view_header).load(card.headerImageUrl, ImagingUtil.getImageLoader(item.context)) {
            placeholder(R.drawable.ma_stampcard_list_cell_no_image)
            error(R.drawable.ma_stampcard_list_cell_no_image)
        }
        item.setText(R.id.text_view_title, card.stampCardTitle)
        // The row's period text reuses the detail screen's start date format and infix config
        // values.
        item.setText(
            R.id.text_view_period,
            periodText(card.publishStartDateTime, card.publishEndDateTime, config.detailPublishStartDatetimeFormat, config.detailPublishPeriodInfix)
        )
        // Current stamps first, then the total; e.g. 4 of 10 gives "4 / 10 stamps" with the
        // default format.
        item.setText(R.id.text_view_stamp_num, config.listStampCountFormat.format(card.currentNumberOfStamps, card.numberOfStamps))
        item.setOnClickListener {
            // isSingle false marks the detail as opened from the list. When no detail activity is
            // registered, createIntent returns null and the tap does nothing.
            NautilusStampCardUI.router.createIntent(
                item.context, NautilusStampCardScreenType.STAMP_CARD_DETAIL, NautilusStampCardDetailNavParams.createBundle(card.stampCardId, isSingle = false)
            )?.let { startActivity(it) }
        }
    }
}
