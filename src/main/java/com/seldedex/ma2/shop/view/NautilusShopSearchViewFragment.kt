/*
 * Searches shops either by prefecture codes or near the user's current location, and shows the
 * results through ShopListAdapter and a NautilusListStateView. The codes are picked in a selector
 * screen launched for result. Every search goes through search(), which remembers the request so
 * the state view's retry can repeat it. The last chosen codes are kept so that reopening the
 * selector pre-checks them.
 */
package com.seldedex.ma2.shop.view

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.Shop
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.launch

/**
 * 店舗検索。都道府県（選択画面で選ぶ）または現在地（Activity の NautilusLocationProvider）で検索する。
 * 引数に NautilusPrefectureNavParams があればその都道府県ですぐに検索する。
 */
class NautilusShopSearchViewFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(navParams: Bundle) = NautilusShopSearchViewFragment().apply { arguments = navParams }
    }

    private lateinit var adapter: ShopListAdapter
    private lateinit var stateView: NautilusListStateView
    private lateinit var conditionView: TextView
    /**
     * Holds the codes last passed to searchByPrefecture; they are sent back as the selector's
     * starting selection.
     */
    private var selectedPrefectureCodes: List<Int> = emptyList()
    /**
     * Holds the most recent search block, which the state view's retry replays; it is null until
     * the first search.
     */
    private var lastSearch: (suspend () -> List<Shop>)? = null

    /**
     * This is a property initializer because result launchers must be registered before the
     * fragment is started. A cancelled selector leaves the current results untouched.
     */
    private val prefectureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        searchByPrefecture(NautilusPrefectureNavParams.selectedPrefectureCodeList(result.data?.extras))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.shop_fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view lifecycle scope, so favorite updates started from a row are cancelled
        // when the view is destroyed.
        adapter = ShopListAdapter(viewLifecycleOwner.lifecycleScope)
        view.findViewById<RecyclerView>(R.id.shop_list).adapter = adapter
        conditionView = view.findViewById(R.id.shop_search_condition)
        stateView = view.findViewById<NautilusListStateView>(R.id.shop_list_state).apply {
            setUpStates(this@NautilusShopSearchViewFragment, R.string.shop_search_empty_title) { lastSearch?.let { search(it) } }
            state(ListLoadState.LOADED)
        }
        view.findViewById<Button>(R.id.shop_search_prefecture).setOnClickListener {
            prefectureLauncher.launch(
                NautilusShop.router.routeShopSearchPrefecture(requireContext(), NautilusPrefectureNavParams.createBundle(selectedPrefectureCodes))
            )
        }
        view.findViewById<Button>(R.id.shop_search_location).setOnClickListener { searchNearLocation() }
        // This runs last so that the lateinit views above already exist. An empty or missing code
        // list in the arguments starts no search.
        NautilusPrefectureNavParams.selectedPrefectureCodeList(arguments).takeIf { it.isNotEmpty() }?.let { searchByPrefecture(it) }
    }

    private fun searchByPrefecture(codes: List<Int>) {
        selectedPrefectureCodes = codes
        val names = resources.getStringArray(R.array.shop_prefecture_names)
        // Codes with no matching name are left out of the label, e.g. [1, 3] shows names[0] and
        // names[2] joined by 、.
        conditionView.text = codes.mapNotNull { names.getOrNull(it - 1) }.joinToString("、")
        // With no codes, the list is cleared and the loaded state is shown without any request;
        // lastSearch still holds the previous search.
        if (codes.isEmpty()) {
            adapter.submitList(emptyList())
            stateView.state(ListLoadState.LOADED)
            return
        }
        search { NautilusShop.searchShopsByPrefecture(codes) }
    }

    private fun searchNearLocation() {
        // Prefers the hosting Activity when it implements NautilusLocationProvider, else the
        // app-wide provider. With neither, only the failure text is set and the list state is not
        // changed.
        val provider = activity as? NautilusLocationProvider ?: NautilusApp.locationProvider
        if (provider == null) {
            conditionView.setText(R.string.shop_search_location_failed)
            return
        }
        stateView.state(ListLoadState.LOADING)
        provider.requestUpdateUserLocation(object : NautilusLocationProvider.Callback {
            override fun onSuccessUpdateLocation(location: Location) {
                // The location may arrive after the view is destroyed, and search() would then
                // fail on viewLifecycleOwner, which throws when there is no view.
                if (view == null) return
                conditionView.setText(R.string.shop_search_near)
                search { NautilusShop.searchShopsNear(location) }
            }

            override fun onFailureUpdateLocation(cause: Exception?) {
                if (view == null) return
                Plank.w("location unavailable", cause)
                conditionView.setText(R.string.shop_search_location_failed)
                stateView.state(ListLoadState.LOADED)
            }
        })
    }

    private fun search(block: suspend () -> List<Shop>) {
        // Stored before running, so a retry repeats this search even if this attempt fails.
        lastSearch = block
        stateView.state(ListLoadState.LOADING)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val shops = block()
                adapter.submitList(shops)
                // An empty result shows the empty state. On failure the previous list stays in the
                // adapter behind the error state.
                stateView.state(if (shops.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED)
            } catch (e: Exception) {
                Plank.w("shop search failed", e)
                stateView.state(ListLoadState.ERROR)
            }
        }
    }
}
