/*
 * Text helpers shared by the list rows and the detail screen: date reformatting, the use-period
 * line and one string for each coupon state.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.coupon.R

/**
 * Offset date-time text given to DatetimeUtil.changeFormat. Input that does not convert is shown
 * unchanged, and null becomes an empty string.
 */
private const val SOURCE_FORMAT = "uuuu-MM-dd'T'HH:mm:ssXXX"
/**
 * The display form drops the seconds and the offset.
 */
private const val DISPLAY_FORMAT = "uuuu/MM/dd HH:mm"

/** 日時文字列を表示用に整形 (読めなければそのまま). */
internal fun couponDisplayDate(value: String?): String =
    value?.let { DatetimeUtil.changeFormat(it, SOURCE_FORMAT, DISPLAY_FORMAT) ?: it } ?: ""

/** 利用期間の表示文言 (終了日時が無ければ開始のみ). */
@Suppress("DEPRECATION")
internal fun couponPeriodText(context: Context, coupon: CouponForView): String =
    context.getString(R.string.coupon_use_period, couponDisplayDate(coupon.useStartDatetime), couponDisplayDate(coupon.useEndDatetime))

/** クーポン状態の表示文言. */
internal fun couponStateText(context: Context, state: CouponStateForView): String = context.getString(
    when (state) {
        // HEADER shares the available text. The when covers every state, so a new constant fails
        // compilation here.
        CouponStateForView.HEADER, CouponStateForView.AVAILABLE -> R.string.coupon_state_available
        CouponStateForView.USED -> R.string.coupon_state_used
        CouponStateForView.USED_LIMITED -> R.string.coupon_state_used_limited
        CouponStateForView.BEFORE -> R.string.coupon_state_before
        CouponStateForView.LIMITED -> R.string.coupon_state_limited
        CouponStateForView.SOLD_OUT -> R.string.coupon_state_sold_out
    }
)
