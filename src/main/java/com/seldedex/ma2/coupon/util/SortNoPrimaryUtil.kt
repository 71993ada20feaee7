/*
 * Orders coupons for one sort key by building a comparator in sort and applying it to the list.
 * Two helper extensions turn missing sort numbers and missing dates into sentinel values that push
 * those coupons toward the end. Every comparator breaks final ties on couponId in descending
 * order.
 */
package com.seldedex.ma2.coupon.util

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.Coupon
import com.seldedex.ma2.coupon.CouponSortKey

/**
 * Sort no primary ソートユーティリティー
 */
object SortNoPrimaryUtil {

    internal fun sort(values: List<Coupon>, sortKey: CouponSortKey): List<Coupon> {

        val isAsc = sortKey.order == CouponSortKey.Order.ASCENDING
        // For the date keys, the primary order is always the sort number ascending
        // (sortNumberOrDefault(true)). The date therefore only orders coupons with equal sort
        // numbers, and coupons lacking a number stay after numbered ones in both directions.
        val comparator = when (sortKey.keyName) {
            CouponSortKey.KeyName.PUBLISH_START_DATE_TIME -> if (isAsc) {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenBy { it.publishStartDateTime.dateTimeString }
            } else {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenByDescending { it.publishStartDateTime.dateTimeString }
            }

            CouponSortKey.KeyName.PUBLISH_END_DATE_TIME -> if (isAsc) {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenBy { it.publishEndDateTime.dateTimeStringOrDefault(isAsc) }
            } else {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenByDescending { it.publishEndDateTime.dateTimeStringOrDefault(isAsc) }
            }

            CouponSortKey.KeyName.USE_START_DATE_TIME -> if (isAsc) {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenBy { it.useStartDateTime.dateTimeStringOrDefault(isAsc) }
            } else {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenByDescending { it.useStartDateTime.dateTimeStringOrDefault(isAsc) }
            }

            CouponSortKey.KeyName.USE_END_DATE_TIME -> if (isAsc) {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenBy { it.useEndDateTime.dateTimeStringOrDefault(isAsc) }
            } else {
                compareBy<Coupon> { it.sortNumberOrDefault(true) }
                    .thenByDescending { it.useEndDateTime.dateTimeStringOrDefault(isAsc) }
            }

            CouponSortKey.KeyName.SORT_NUMBER -> if (isAsc) {
                compareBy<Coupon> { it.sortNumberOrDefault(isAsc) }
            } else {
                // Passing isAsc flips the sentinel along with the direction. With sort numbers 3,
                // null, 1, ascending gives 1, 3, null (MAX_VALUE) and descending gives 3, 1, null
                // (MIN_VALUE).
                compareByDescending<Coupon> { it.sortNumberOrDefault(isAsc) }
            }
        }.thenByDescending { it.couponId }

        // sortedWith is stable and returns a new list, so values itself is not reordered.
        return values.sortedWith(comparator)
    }

    /**
     * Zero, negative and null sort numbers all count as missing and map to the sentinel.
     */
    private fun Coupon.sortNumberOrDefault(isAsc: Boolean): Int =
        (sortNumber ?: 0).let {
            if (it > 0) {
                sortNumber ?: 0
            } else {
                // ソート番号がない場合は、最優先、または、最下位に移動させるための値を設定
                if (isAsc) Int.MAX_VALUE
                else Int.MIN_VALUE
            }
        }

    /**
     * A null date becomes "A" when ascending and "!" when descending; '!' (0x21) compares before
     * 'A' (0x41).
     */
    private fun NautilusZonedDateTime?.dateTimeStringOrDefault(isAsc: Boolean): String = this?.dateTimeString
        ?: if (isAsc) "A"
        else "!" // 'A'は'!'より後ろの文字、ソートで後ろになるように値を設定
}
