/*
 * Shows one coupon and lets the user use it, read its notice and toggle its favorite flag. load
 * fetches the coupon named by the arguments, and bind fills every view and keeps the coupon in the
 * coupon field. confirmUse, showNotice and changeFavorite read that field, so they do nothing
 * before a successful load. Using goes through a confirmation dialog whose listener calls use,
 * which binds the coupon the call returns or else reloads. Every call runs in the view lifecycle
 * scope and rethrows cancellation, so leaving the screen is not reported as a failure.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.load
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * クーポン詳細: 内容と状態を表示し、確認ダイアログの後にクーポンを利用する. 注意事項はダイアログで表示.
 */
@Suppress("DEPRECATION")
class CouponDetailFragment : Fragment() {

    /**
     * The last bound coupon. It is null until the first successful bind, and changeFavorite
     * updates its flagFavorite after the call.
     */
    private var coupon: CouponForView? = null

    /**
     * Read from the arguments on each use; newInstance always sets them, so requireArguments finds
     * a bundle.
     */
    private val couponId: Int get() = CouponDetailNavParams.couponId(requireArguments())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.coupon_fragment_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stateView(view).apply {
            loading(getString(R.string.coupon_loading))
            error(getString(R.string.coupon_error_title), getString(R.string.coupon_error_message), getString(R.string.coupon_reload)) { load() }
            // Shown when getCoupon returns null for these arguments.
            empty(getString(R.string.coupon_detail_not_found), null, false, null) {}
        }
        view.findViewById<Button>(R.id.coupon_detail_use_button).setOnClickListener { confirmUse() }
        view.findViewById<Button>(R.id.coupon_detail_notice_button).setOnClickListener { showNotice() }
        // By the time the click listener runs the box has already toggled, so isChecked holds the
        // state the user wants.
        view.findViewById<CheckBox>(R.id.coupon_detail_favorite).setOnClickListener { changeFavorite(it as CheckBox) }
        // 再生成された利用確認ダイアログにもリスナーを付け直す
        (childFragmentManager.findFragmentByTag(TAG_USE_CONFIRM) as? UseCouponConfirmDialogFragment)?.onConfirmListener = confirmListener
        // Each view creation loads afresh; nothing is restored from savedInstanceState.
        load()
    }

    private fun stateView(view: View): NautilusListStateView = view.findViewById(R.id.coupon_detail_state_view)

    private fun load() {
        val args = requireArguments()
        stateView(requireView()).state(ListLoadState.LOADING)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val found = NautilusCoupon.getCoupon(couponId, CouponDetailNavParams.couponType(args), CouponDetailNavParams.exchangeId(args))
                // A null result means there is no such coupon, which is shown as the EMPTY state
                // rather than as an error.
                if (found == null) {
                    stateView(requireView()).state(ListLoadState.EMPTY)
                } else {
                    bind(CouponForView(found))
                    stateView(requireView()).state(ListLoadState.LOADED)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Plank.w("coupon detail load failed", e)
                stateView(requireView()).state(ListLoadState.ERROR)
            }
        }
    }

    private fun bind(value: CouponForView) {
        coupon = value
        val view = requireView()
        val state = value.couponState
        val viewType = value.couponViewType
        // Only the first image of the list is shown, as in the list rows.
        view.findViewById<ImageView>(R.id.coupon_detail_image).load(value.couponImageList?.firstOrNull()?.imageUrl)
        view.findViewById<TextView>(R.id.coupon_detail_title).text = value.couponImageText
        view.findViewById<TextView>(R.id.coupon_detail_state).text = couponStateText(requireContext(), state)
        view.findViewById<TextView>(R.id.coupon_detail_period).text = couponPeriodText(requireContext(), value)
        view.findViewById<TextView>(R.id.coupon_detail_valid_end).apply {
            text = value.validEndDatetime?.let { getString(R.string.coupon_valid_end, couponDisplayDate(it)) }
            // The valid-end line is shown only for USED coupons; its text is null when
            // validEndDatetime is null.
            visibility = if (state == CouponStateForView.USED) View.VISIBLE else View.GONE
        }
        view.findViewById<TextView>(R.id.coupon_detail_text).text = value.couponText
        view.findViewById<TextView>(R.id.coupon_detail_code).apply {
            text = value.couponCode?.let { getString(R.string.coupon_code, it) }
            // Hidden for a null or empty code, so the formatted line appears only when there is a
            // value.
            visibility = if (value.couponCode.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.coupon_detail_barcode).apply {
            text = value.barcode
            visibility = if (viewType == CouponViewType.BARCODE) View.VISIBLE else View.GONE
        }
        view.findViewById<ImageView>(R.id.coupon_detail_barcode_image).apply {
            // Barcode text and barcode image are exclusive by viewType, and the image is loaded
            // only when it will be visible.
            visibility = if (viewType == CouponViewType.BARCODE_IMAGE) View.VISIBLE else View.GONE
            if (viewType == CouponViewType.BARCODE_IMAGE) load(value.barcodeImagePath)
        }
        // A null flagFavorite leaves the box unchecked.
        view.findViewById<CheckBox>(R.id.coupon_detail_favorite).isChecked = value.flagFavorite == true
        view.findViewById<Button>(R.id.coupon_detail_notice_button).visibility =
            if (value.noticeText.isNullOrEmpty()) View.GONE else View.VISIBLE
        // 利用ボタンは利用ボタン型で利用可能な時だけ
        view.findViewById<Button>(R.id.coupon_detail_use_button).visibility =
            if (viewType == CouponViewType.USE_BUTTON && state == CouponStateForView.AVAILABLE) View.VISIBLE else View.GONE
    }

    /**
     * Kept in a field so that onViewCreated can give the same listener to a dialog that the child
     * fragment manager recreated, so that dialog can call use again.
     */
    private val confirmListener = object : UseCouponConfirmDialogFragment.OnConfirmListener {
        override fun onUseCouponConfirm() = use()
    }

    private fun confirmUse() {
        // Nothing happens until a coupon is bound; a null title becomes an empty string in the
        // message.
        val value = coupon ?: return
        UseCouponConfirmDialogFragment.newInstance(
            getString(R.string.coupon_use_confirm_title),
            getString(R.string.coupon_use_confirm_message, value.couponImageText ?: ""),
            getString(R.string.coupon_use),
            getString(R.string.coupon_cancel)
        ).also { it.onConfirmListener = confirmListener }
            .show(childFragmentManager, TAG_USE_CONFIRM)
    }

    private fun use() {
        val args = requireArguments()
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val used = NautilusCoupon.useCoupon(couponId, CouponDetailNavParams.couponType(args), CouponDetailNavParams.exchangeId(args))
                // A returned coupon is bound at once; a null result reloads the coupon to show its
                // current state.
                if (used != null) bind(CouponForView(used)) else load()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Plank.w("coupon use failed", e)
                Toast.makeText(requireContext(), R.string.coupon_use_failed, Toast.LENGTH_SHORT).show()
                // After the failure toast the coupon is reloaded so the screen matches the backend
                // state.
                load()
            }
        }
    }

    private fun showNotice() {
        val text = coupon?.noticeText ?: return
        NoticeTextDialogFragment.newInstance(getString(R.string.coupon_notice_title), text, getString(R.string.coupon_close))
            .show(childFragmentManager, TAG_NOTICE)
    }

    private fun changeFavorite(checkBox: CheckBox) {
        // The box stays in its new state while the call runs. E.g. tapping an unchecked box gives
        // wanted true, and a failure sets the box back to false.
        val wanted = checkBox.isChecked
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val favorite = NautilusCoupon.setFavorite(couponId, wanted)
                // The backend's answer overrides the tap, and coupon.flagFavorite is updated to
                // match it.
                checkBox.isChecked = favorite
                coupon?.flagFavorite = favorite
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Plank.w("coupon favorite failed", e)
                checkBox.isChecked = !wanted
            }
        }
    }

    companion object {
        /**
         * Tags let onViewCreated find the confirm dialog again after recreation.
         */
        private const val TAG_USE_CONFIRM = "coupon_use_confirm"
        private const val TAG_NOTICE = "coupon_notice"

        /** @param bundle [CouponDetailNavParams] のバンドル */
        @JvmStatic
        fun newInstance(bundle: Bundle): CouponDetailFragment = CouponDetailFragment().apply { arguments = bundle }
    }
}
