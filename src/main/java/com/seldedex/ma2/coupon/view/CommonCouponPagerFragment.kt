/*
 * Shows coupons as tabbed pages, one CommonCouponSingleFragment per category. onViewCreated sets
 * the state view's loading and error texts, with retry running load again, and then calls load.
 * load fetches the category list in the view lifecycle scope and hands it to showPages, which
 * builds the pager adapter and the tab titles. The page opened first is the category whose id or
 * alias matches the arguments. Cancellation is rethrown so that leaving the screen mid-load is not
 * shown as an error.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.seldedex.ma2.coupon.CouponCategory
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * カテゴリーごとのページで見せるクーポン一覧. 各ページは [CommonCouponSingleFragment].
 * 引数 ([CommonCouponPagerNavParams]) のカテゴリーのページを最初に開く.
 */
class CommonCouponPagerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.coupon_fragment_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val stateView = view.findViewById<NautilusListStateView>(R.id.coupon_pager_state)
        stateView.loading(getString(R.string.coupon_loading))
        // Retry reuses the same view and state view, so load only relaunches the fetch and nothing
        // else is rebuilt.
        stateView.error(getString(R.string.coupon_error_title), getString(R.string.coupon_error_message), getString(R.string.coupon_reload)) {
            load(view, stateView)
        }
        load(view, stateView)
    }

    private fun load(view: View, stateView: NautilusListStateView) {
        // Set before the launch so the spinner covers the whole fetch; LOADED or ERROR replaces it
        // when the coroutine ends.
        stateView.state(ListLoadState.LOADING)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                showPages(view, NautilusCoupon.getCouponCategoryList())
                stateView.state(ListLoadState.LOADED)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Plank.w("coupon category load failed", e)
                stateView.state(ListLoadState.ERROR)
            }
        }
    }

    private fun showPages(view: View, categories: List<CouponCategory>) {
        val pager = view.findViewById<ViewPager2>(R.id.coupon_pager)
        val tabs = view.findViewById<TabLayout>(R.id.coupon_tabs)
        // カテゴリーが無い時は全クーポンの1ページ
        val pages: List<CouponCategory?> = categories.ifEmpty { listOf(null) }
        // Each page gets a bundle naming its category, and the null page gets a null bundle, which
        // CommonCouponSingleFragment reads as all categories.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = pages.size
            override fun createFragment(position: Int): Fragment =
                CommonCouponSingleFragment.newInstance(pages[position]?.let { CommonCouponSingleNavParams.createBundle(it) })
        }
        TabLayoutMediator(tabs, pager) { tab, position ->
            tab.text = pages[position]?.categoryName ?: getString(R.string.coupon_category_all)
        }.attach()

        // Reading with CommonCouponSingleNavParams works because CommonCouponPagerNavParams writes
        // the same keys.
        val id = CommonCouponSingleNavParams.categoryId(arguments)
        val alias = CommonCouponSingleNavParams.categoryAlias(arguments)
        val initial = pages.indexOfFirst { it != null && (it.categoryId == id || (alias != null && it.categoryAlias == alias)) }
        // Index 0 is already current and -1 means no match, so only a positive index moves the
        // pager, without animation; e.g. categories with ids 5 and 7 and an argument id of 7 give
        // index 1.
        if (initial > 0) pager.setCurrentItem(initial, false)
    }

    companion object {
        /** @param bundle [CommonCouponPagerNavParams] のバンドル (null は最初のカテゴリー) */
        @JvmStatic
        fun newInstance(bundle: Bundle?): CommonCouponPagerFragment =
            CommonCouponPagerFragment().apply { arguments = bundle }
    }
}
