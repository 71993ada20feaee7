/*
 * Sorts coupons by the key and direction in a CouponSortKey and returns the result as a new list.
 * Each date key falls back to the sort number and then to the coupon ID, with the ID always in
 * descending order. Two helpers turn a missing sort number or date into a placeholder that sorts
 * last in the chosen direction.
 */
package com.seldedex.ma2.coupon.util

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.Coupon
import com.seldedex.ma2.coupon.CouponSortKey

object SortIdDescFinallyUtil {

    internal fun sort(values: List<Coupon>, sortKey: CouponSortKey): List<Coupon> {
        val order = sortKey.order
        // The direction flag goes to both helpers, which use it to pick their placeholder values.
        val isAsc = order === CouponSortKey.Order.ASCENDING

        // This when is used as a value with no else branch, so it must cover every key name.
        // Adding a new key name means adding a branch here, or the code will not compile.
        val comparator = when (sortKey.keyName) {
            CouponSortKey.KeyName.PUBLISH_START_DATE_TIME -> when (sortKey.order) {
                // Publish start dates are compared as plain strings with no placeholder. The other
                // date keys use placeholders for missing values.
                CouponSortKey.Order.ASCENDING -> compareBy<Coupon> { it.publishStartDateTime.dateTimeString }
                    .thenBy { it.sortNumberOrDefault(isAsc) }
                else -> compareByDescending<Coupon> { it.publishStartDateTime.dateTimeString }
                    .thenByDescending { it.sortNumberOrDefault(isAsc) }
            }
            CouponSortKey.KeyName.PUBLISH_END_DATE_TIME -> when (sortKey.order) {
                CouponSortKey.Order.ASCENDING -> compareBy<Coupon> { it.publishEndDateTime.dateTimeStringOrDefault(isAsc) }
                    .thenBy { it.sortNumberOrDefault(isAsc) }
                else -> compareByDescending<Coupon> { it.publishEndDateTime.dateTimeStringOrDefault(isAsc) }
                    .thenByDescending { it.sortNumberOrDefault(isAsc) }
            }
            CouponSortKey.KeyName.USE_START_DATE_TIME -> when (sortKey.order) {
                CouponSortKey.Order.ASCENDING -> compareBy<Coupon> { it.useStartDateTime.dateTimeStringOrDefault(isAsc) }
                    .thenBy { it.sortNumberOrDefault(isAsc) }
                else -> compareByDescending<Coupon> { it.useStartDateTime.dateTimeStringOrDefault(isAsc) }
                    .thenByDescending { it.sortNumberOrDefault(isAsc) }
            }
            CouponSortKey.KeyName.USE_END_DATE_TIME -> when (sortKey.order) {
                CouponSortKey.Order.ASCENDING -> compareBy<Coupon> { it.useEndDateTime.dateTimeStringOrDefault(isAsc) }
                    .thenBy { it.sortNumberOrDefault(isAsc) }
                else -> compareByDescending<Coupon> { it.useEndDateTime.dateTimeStringOrDefault(isAsc) }
                    .thenByDescending { it.sortNumberOrDefault(isAsc) }
            }
            CouponSortKey.KeyName.SORT_NUMBER -> when (sortKey.order) {
                CouponSortKey.Order.ASCENDING -> compareBy<Coupon> { it.sortNumberOrDefault(isAsc) }
                else -> compareByDescending<Coupon> { it.sortNumberOrDefault(isAsc) }
            }
        }.thenByDescending { it.couponId }
        // sortedWith keeps equal elements in their input order and leaves values unchanged. For
        // example, ascending coupons with sort numbers 3, null and 3 come out as the two 3s first,
        // in descending ID order, then the null one.
        return values.sortedWith(comparator)
    }

    // Missing or non-positive sort numbers end up last in either order.
    private fun Coupon.sortNumberOrDefault(isAsc: Boolean): Int {
        val sortNumber = this.sortNumber
        return if (sortNumber != null && sortNumber > 0) sortNumber else if (isAsc) Int.MAX_VALUE else Int.MIN_VALUE
    }

    // Missing dates end up last in either order ("A" sorts after digits, "!" before them).
    private fun NautilusZonedDateTime?.dateTimeStringOrDefault(isAsc: Boolean): String {
        return this?.dateTimeString ?: if (isAsc) "A" else "!"
    }
}
