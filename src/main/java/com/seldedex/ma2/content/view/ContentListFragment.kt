/*
 * Shows either one category's contents, paged from CommonContentListPagingSource, or the favourite
 * list, loaded in full on each onStart. The mode depends only on whether a category ID is in the
 * arguments. Both modes feed the same ContentListAdapter and drive one state view. The paging mode
 * maps the adapter's load states to it, and the favourite mode sets it from its callback. Row taps
 * open a detail intent built by the host activity or, failing that, by ContentDetailActivity.
 */
package com.seldedex.ma2.content.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.ContentApiError
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.viewmodel.CommonContentListPagingSource
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * コンテンツ一覧。カテゴリー指定時はページング、未指定時はお気に入り一覧を表示する。
 * 項目のタップで Activity (ContentListHost) が作る詳細画面の Intent を開く。
 */
class ContentListFragment : Fragment() {

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"

        /** カテゴリーのコンテンツ一覧は掲載開始日時の新しい順 */
        internal val LIST_SORT_KEY = ContentSortKey(ContentSortKey.KeyName.PUBLISH_START_DATE_TIME, ContentSortKey.Order.DESCENDING)

        fun newCategoryInstance(categoryId: Int) = ContentListFragment().apply {
            arguments = Bundle().apply { putInt(ARG_CATEGORY_ID, categoryId) }
        }

        /**
         * No arguments means categoryId is null, which selects the favourite mode.
         */
        fun newFavoriteInstance() = ContentListFragment()
    }

    private lateinit var adapter: ContentListAdapter
    private lateinit var stateView: NautilusListStateView

    /**
     * containsKey keeps 0 a valid category ID, since getInt returns 0 for a missing key.
     */
    private val categoryId: Int? get() = arguments?.takeIf { it.containsKey(ARG_CATEGORY_ID) }?.getInt(ARG_CATEGORY_ID)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.content_fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host's intent takes precedence. Without a host, the detail opens only when the item
        // has a content type. With neither, nothing happens.
        adapter = ContentListAdapter { item ->
            // Outside a list activity (a tab of the main screen) the detail opens as the list activities open it.
            ((activity as? ContentListHost)?.createContentDetailActivityIntent(requireContext(), item)
                ?: item.contentType?.let { ContentDetailActivity.createIntent(requireContext(), item.contentId, it) })
                ?.let { startActivity(it) }
        }
        view.findViewById<RecyclerView>(R.id.content_list).adapter = adapter
        stateView = view.findViewById<NautilusListStateView>(R.id.content_list_state).apply {
            loading(getString(R.string.content_list_loading))
            error(
                title = getString(R.string.content_list_error_title),
                message = getString(R.string.content_list_error_message),
                buttonText = getString(R.string.content_list_reload)
            ) { reload() }
            empty(
                title = getString(R.string.content_list_empty_title),
                message = getString(R.string.content_list_empty_message),
                showButton = true,
                buttonText = getString(R.string.content_list_reload)
            ) { reload() }
            state(ListLoadState.LOADING)
        }
        // The favourite mode stops here: it has no pager, and onStart fills the adapter.
        val categoryId = categoryId ?: return
        adapter.addLoadStateListener { states ->
            stateView.state(
                when (states.refresh) {
                    is LoadState.Loading -> ListLoadState.LOADING
                    is LoadState.Error -> ListLoadState.ERROR
                    is LoadState.NotLoading -> when {
                        // A finished refresh with no rows counts as empty only once appending has
                        // reached the end. Otherwise more rows may still arrive, so the loading
                        // state stays shown.
                        adapter.itemCount > 0 -> ListLoadState.LOADED
                        states.append.endOfPaginationReached -> ListLoadState.EMPTY
                        else -> ListLoadState.LOADING
                    }
                }
            )
        }
        // Placeholders are off, so the adapter holds only loaded items.
        val pager = Pager(PagingConfig(pageSize = NautilusContent.config.listNumberOfCouponsPerLoad, enablePlaceholders = false)) {
            // The factory builds a new source on each refresh, because a paging source can't be
            // reused after invalidation.
            CommonContentListPagingSource(categoryId = categoryId, sortKeyList = listOf(LIST_SORT_KEY))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops a stale PagingData as soon as a newer one is emitted.
            pager.flow.collectLatest { adapter.submitData(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // お気に入りは詳細画面で変わるため表示のたびに読み直す
        if (categoryId == null) loadFavorites()
    }

    private fun reload() {
        // The retry buttons reload the favourites or refresh the pager, which reruns the paging
        // source.
        if (categoryId == null) loadFavorites() else adapter.refresh()
    }

    private fun loadFavorites() {
        stateView.state(ListLoadState.LOADING)
        NautilusContent.getFavoriteContentList(object : NautilusContent.ContentListResponseListener {
            override fun onSuccess(result: List<Content>) {
                // The callback may arrive after the view is gone; then the result is dropped.
                if (view == null) return
                // The full favourite list is submitted as one static page tied to the view's
                // lifecycle.
                adapter.submitData(viewLifecycleOwner.lifecycle, PagingData.from(result.map { ContentForView(it) }))
                stateView.state(if (result.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED)
            }

            override fun onApiProcessFailure(error: ContentApiError) {
                if (view != null) stateView.state(ListLoadState.ERROR)
            }

            override fun onFailure(exception: Exception) {
                if (view != null) stateView.state(ListLoadState.ERROR)
            }
        })
    }
}
