package com.seldedex.ma2.stamp_ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil.load
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.api.stampApiClient
import com.seldedex.ma2.stamp_ui.NautilusStampCardScreenType
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI
import com.seldedex.ma2.stamp_ui.R
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.launch

/**
 * Puts the stamp card list into a container of the activity.
 */
interface NautilusStampCardListViewActivityInterface {
    fun transactStampCardListViewFragment(containerId: Int) {
        (this as FragmentActivity).supportFragmentManager.beginTransaction()
            .replace(containerId, NautilusStampCardListViewFragment())
            .commit()
    }
}

/**
 * スタンプカード一覧: the published cards with the user's stamps; a tap opens the detail screen.
 */
class NautilusStampCardListViewFragment : Fragment(R.layout.fragment_stamp_card_list) {

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config = NautilusStampCardUI.config
        (activity as? AppCompatActivity)?.supportActionBar?.apply {
            title = config.listScreenTitle
            setDisplayHomeAsUpEnabled(true)
        }
        val stateView = view.findViewById<NautilusListStateView>(R.id.list_state_view)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        recycler.layoutManager = LinearLayoutManager(requireContext())

        fun load() {
            stateView.state(ListLoadState.LOADING)
            viewLifecycleOwner.lifecycleScope.launch {
                val cards = try {
                    check(NautilusApp.initialized && NautilusConfig.isActive) { "stamp cards unavailable" }
                    stampApiClient.getStampCards(NautilusApp.pid).stampCardList
                } catch (e: Exception) {
                    Plank.w("stamp card list failed: $e")
                    null
                }
                swipeRefresh.isRefreshing = false
                recycler.adapter = StampCardListAdapter(cards.orEmpty())
                stateView.state(
                    when {
                        cards == null -> ListLoadState.ERROR
                        cards.isEmpty() -> ListLoadState.EMPTY
                        else -> ListLoadState.LOADED
                    }
                )
            }
        }
        stateView.loading(config.listLoadingText)
        stateView.error(config.listLoadErrorTitle, config.listLoadErrorMessage, config.listReloadButtonText) { load() }
        stateView.empty(
            config.listEmptyStateTitle, config.listEmptyStateMessage, config.listEmptyStateShowReloadButton, config.listReloadButtonText
        ) { load() }
        swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    private inner class StampCardListAdapter(private val cards: List<StampCard>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = cards.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_stamp_card_item, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val card = cards[position]
            val item = holder.itemView
            item.findViewById<ImageView>(R.id.image_view_header).load(card.headerImageUrl, ImagingUtil.getImageLoader(item.context)) {
                placeholder(R.drawable.ma_stampcard_list_cell_no_image)
                error(R.drawable.ma_stampcard_list_cell_no_image)
            }
            item.findViewById<TextView>(R.id.text_view_title).text = card.stampCardTitle
            item.findViewById<TextView>(R.id.text_view_period).text = listOf(card.publishStartDateTime, card.publishEndDateTime)
                .joinToString(NautilusStampCardUI.config.detailPublishPeriodInfix) { date ->
                    date?.let {
                        DatetimeUtil.changeFormat(it.dateTimeString, "uuuu-MM-dd'T'HH:mm:ssXXX", NautilusStampCardUI.config.detailPublishStartDatetimeFormat)
                    }.orEmpty()
                }
            item.findViewById<TextView>(R.id.text_view_stamp_num).text =
                NautilusStampCardUI.config.listStampCountFormat.format(card.currentNumberOfStamps, card.numberOfStamps)
            item.setOnClickListener {
                NautilusStampCardUI.router.createIntent(
                    item.context,
                    NautilusStampCardScreenType.STAMP_CARD_DETAIL,
                    NautilusStampCardDetailNavParams.createBundle(card.stampCardId, isSingle = false)
                )?.let { startActivity(it) }
            }
        }
    }
}
