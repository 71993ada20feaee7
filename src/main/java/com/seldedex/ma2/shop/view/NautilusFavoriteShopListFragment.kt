/*
 * Shows the member's favorite shops. `onViewCreated` makes an adapter tied to the view's lifecycle
 * scope and sets up the state view with `load` as the reload action. `onStart` calls `load` each
 * time the fragment starts, so returning to the screen fetches the list again. `load` shows
 * loading, fetches favorites through `NautilusShop` and sets the empty, loaded or error state.
 * `setUpStates` is the shared setup of the loading, error and empty texts for shop lists.
 */
package com.seldedex.ma2.shop.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.launch

/**
 * 会員のお気に入り店舗一覧。表示のたびにサーバーから読み直す。
 */
class NautilusFavoriteShopListFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(navParams: Bundle) = NautilusFavoriteShopListFragment().apply { arguments = navParams }
    }

    private lateinit var adapter: ShopListAdapter
    private lateinit var stateView: NautilusListStateView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.shop_fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Made per view because it takes that view's lifecycle scope.
        adapter = ShopListAdapter(viewLifecycleOwner.lifecycleScope)
        view.findViewById<RecyclerView>(R.id.shop_list).adapter = adapter
        stateView = view.findViewById<NautilusListStateView>(R.id.shop_list_state).apply {
            setUpStates(this@NautilusFavoriteShopListFragment, R.string.shop_favorite_empty_title) { load() }
        }
    }

    /**
     * `onStart` comes after `onViewCreated`, so `adapter` and `stateView` are set by the time
     * `load` runs.
     */
    override fun onStart() {
        super.onStart()
        load()
    }

    private fun load() {
        stateView.state(ListLoadState.LOADING)
        viewLifecycleOwner.lifecycleScope.launch {
            // Any exception from the request is logged and shows the error state; the adapter then
            // keeps its previous list.
            try {
                val shops = NautilusShop.getFavoriteShops()
                adapter.submitList(shops)
                // An empty answer shows the empty state instead of an empty list.
                stateView.state(if (shops.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED)
            } catch (e: Exception) {
                Plank.w("load favorite shops failed", e)
                stateView.state(ListLoadState.ERROR)
            }
        }
    }
}

/**
 * 店舗一覧の読み込み中・エラー・空の表示を設定する。
 */
internal fun NautilusListStateView.setUpStates(fragment: Fragment, emptyTitle: Int, reload: () -> Unit) {
    // `loading` takes only a message.
    loading(fragment.getString(R.string.shop_loading))
    // The error button calls `reload`, which lets the user retry a failed request.
    error(
        title = fragment.getString(R.string.shop_error_title),
        message = fragment.getString(R.string.shop_error_message),
        buttonText = fragment.getString(R.string.shop_reload)
    ) { reload() }
    // The empty state has no message and a hidden button; `reload` is still passed as its action.
    empty(
        title = fragment.getString(emptyTitle),
        message = "",
        showButton = false,
        buttonText = fragment.getString(R.string.shop_reload)
    ) { reload() }
}
