/*
 * Checks the sort-no-primary coupon sort. With the sort number key it matches the id-desc-finally
 * rules. With any of the four date keys, the sort number is always ascending with missing numbers
 * after numbered ones, the requested direction decides only the date tie-break within equal
 * numbers, and an undated coupon goes last.
 */
package com.seldedex.ma2.coupon.util

import com.seldedex.ma2.coupon.CouponSortKey.KeyName
import com.seldedex.ma2.coupon.D1
import com.seldedex.ma2.coupon.D2
import com.seldedex.ma2.coupon.dateKeyMakers
import com.seldedex.ma2.coupon.sortKey
import com.seldedex.ma2.coupon.testCoupon
import org.junit.Assert.assertEquals
import org.junit.Test

class SortNoPrimaryUtilTest {

    @Test
    fun sortNumberKeyPutsMissingAndNonPositiveLastThenIdDescending() {
        // The cases cover a positive number, a missing number, zero and another positive number.
        val list = listOf(testCoupon(1, 3), testCoupon(2, null), testCoupon(3, 0), testCoupon(4, 1))
        // Ascending gives 4 (number 1) and 1 (number 3), then 3 (number 0) and 2 (no number) by id
        // descending.
        assertEquals(listOf(4, 1, 3, 2), SortNoPrimaryUtil.sort(list, sortKey(KeyName.SORT_NUMBER, true)).map { it.couponId })
        // Descending gives 1, 4 for the numbered part, and the tail keeps 3, 2.
        assertEquals(listOf(1, 4, 3, 2), SortNoPrimaryUtil.sort(list, sortKey(KeyName.SORT_NUMBER, false)).map { it.couponId })
    }

    @Test
    fun dateKeysSortBySortNumberAscendingFirstThenDateWithMissingDateLast() {
        dateKeyMakers.forEach { (key, make) ->
            val dated = listOf(make(1, null, D2), make(2, 5, D1), make(3, 2, D2), make(5, null, D1), make(6, 2, D1))
            // Only publish start rejects a null date, so the other keys also get undated coupon 4,
            // expected last.
            val nullable = key != KeyName.PUBLISH_START_DATE_TIME
            val list = if (nullable) dated + make(4, null, null) else dated
            val tail = if (nullable) listOf(4) else emptyList()
            // 6 and 3 share number 2 and break the tie by date, D1 before D2. Then comes 2 (5),
            // then unnumbered 5 (D1) before 1 (D2).
            assertEquals(key.name, listOf(6, 3, 2, 5, 1) + tail, SortNoPrimaryUtil.sort(list, sortKey(key, true)).map { it.couponId })
            // Numbers stay ascending and only the date tie-breaks flip: 3 (D2) before 6 (D1), then
            // 2, then 1 (D2) before 5 (D1).
            assertEquals(key.name, listOf(3, 6, 2, 1, 5) + tail, SortNoPrimaryUtil.sort(list, sortKey(key, false)).map { it.couponId })
        }
    }
}
