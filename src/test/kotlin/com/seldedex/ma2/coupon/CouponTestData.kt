/*
 * Builds coupons and sort keys for the coupon sort tests. testCoupon sets only the id, the sort
 * number and the four dates, and passes null by position for every other constructor argument.
 * dateKeyMakers maps each date sort key to a maker that places the given date under that key, so
 * one test body covers all four keys. The publish-start maker applies !! to its date, so a null
 * date throws there instead of leaving the key unset.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * The tests rely only on D1 sorting before D2.
 */
internal const val D1 = "2024-01-01T00:00:00+09:00"
internal const val D2 = "2024-02-01T00:00:00+09:00"

/** A coupon with only the fields the sort rules read. */
internal fun testCoupon(
    id: Int, sortNumber: Int? = null, publishStart: String = D1, publishEnd: String? = null,
    useStart: String? = null, useEnd: String? = null
) = Coupon(
    id, null, null, null, null, null, null, NautilusZonedDateTime(publishStart), publishEnd?.let(::NautilusZonedDateTime),
    useStart?.let(::NautilusZonedDateTime), useEnd?.let(::NautilusZonedDateTime), null, sortNumber,
    null, null, null, null, null, null, null, null, null, null
)

/** Makers of a coupon with a date under each sort key (null date: key left unset). */
internal val dateKeyMakers: Map<CouponSortKey.KeyName, (Int, Int?, String?) -> Coupon> = mapOf(
    CouponSortKey.KeyName.PUBLISH_START_DATE_TIME to { id, n, d -> testCoupon(id, n, publishStart = d!!) },
    CouponSortKey.KeyName.PUBLISH_END_DATE_TIME to { id, n, d -> testCoupon(id, n, publishEnd = d) },
    CouponSortKey.KeyName.USE_START_DATE_TIME to { id, n, d -> testCoupon(id, n, useStart = d) },
    CouponSortKey.KeyName.USE_END_DATE_TIME to { id, n, d -> testCoupon(id, n, useEnd = d) }
)

/**
 * Every coupon sort test builds its key here: true gives ascending and false gives descending.
 */
internal fun sortKey(key: CouponSortKey.KeyName, asc: Boolean) =
    CouponSortKey(key, if (asc) CouponSortKey.Order.ASCENDING else CouponSortKey.Order.DESCENDING)
