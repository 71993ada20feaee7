/*
 * Common base for the coupon list screens; subclasses give the empty title and loadCoupons.
 * onViewCreated attaches the adapter and sets the state view texts, and onResume calls reload.
 * reload cancels any running load, shows loading and runs loadCoupons in the view lifecycle scope.
 * It then sets the rows with an EMPTY or LOADED state, or shows ERROR on failure. Tapping a row
 * starts the detail screen through the router.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * クーポン一覧の共通部分: 表示のたびに [loadCoupons] で読み直し、行をタップすると詳細を開く.
 */
@Suppress("DEPRECATION")
abstract class CouponListBaseFragment : Fragment() {

    /**
     * Created once per fragment and attached to each new RecyclerView, so the rows outlive a view
     * recreation until the next reload.
     */
    private val adapter = CouponListAdapter { openDetail(it) }
    /**
     * Cleared in onDestroyView so the fragment drops the old view; for that reason every use is a
     * null-checked call.
     */
    private var stateView: NautilusListStateView? = null
    /**
     * Lets reload cancel an earlier load, so an older result cannot overwrite a newer one after
     * quick resumes.
     */
    private var loadJob: Job? = null

    /** 一覧が空の時のタイトル. */
    internal abstract val emptyTitleRes: Int

    /** 表示するクーポン (表示順). */
    internal abstract suspend fun loadCoupons(): List<CouponForView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.coupon_fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.coupon_list).adapter = adapter
        stateView = view.findViewById<NautilusListStateView>(R.id.coupon_list_state).apply {
            loading(getString(R.string.coupon_loading))
            error(getString(R.string.coupon_error_title), getString(R.string.coupon_error_message), getString(R.string.coupon_reload)) { reload() }
            empty(getString(emptyTitleRes), null, false, null) {}
        }
    }

    override fun onResume() {
        super.onResume()
        // 詳細で利用・お気に入り変更した結果を反映するため、表示のたびに読み直す
        reload()
    }

    override fun onDestroyView() {
        stateView = null
        super.onDestroyView()
    }

    private fun reload() {
        loadJob?.cancel()
        stateView?.state(ListLoadState.LOADING)
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val list = loadCoupons()
                adapter.items = list
                // An empty list shows the subclass's empty title instead of a blank RecyclerView.
                stateView?.state(if (list.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Plank.w("coupon list load failed", e)
                stateView?.state(ListLoadState.ERROR)
            }
        }
    }

    private fun openDetail(coupon: CouponForView) {
        // A null couponType is sent as COMMON, which matches the detail screen's own fallback.
        startActivity(
            NautilusCoupon.router.routeCouponDetail(
                requireContext(),
                CouponDetailNavParams.createBundle(coupon.couponId, coupon.exchangeId, coupon.couponType ?: CouponType.COMMON)
            )
        )
    }
}
