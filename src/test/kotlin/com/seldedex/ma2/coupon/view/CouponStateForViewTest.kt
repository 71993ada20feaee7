/*
 * Pins the order of checks in CouponStateForView.decideCouponState. A missing or future use start
 * gives BEFORE ahead of everything else. A used coupon is USED or USED_LIMITED depending on its
 * valid end, the use-limit type and the seconds. An unused coupon is LIMITED after its use end,
 * then SOLD_OUT once its use count reaches the max sheet count, and otherwise AVAILABLE.
 */
package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.coupon.config.UseLimitType
import org.junit.Assert.assertEquals
import org.junit.Test

class CouponStateForViewTest {
    /**
     * Both times lie far outside any run time, so the results do not depend on the clock.
     */
    private val past = "2000-01-01T00:00:00+09:00"
    private val future = "2099-01-01T00:00:00+09:00"

    /**
     * Passes the arguments to decideCouponState by position, with the fixed-period type and 600
     * seconds as defaults.
     */
    private fun state(
        useStart: String?, useEnd: String? = null, used: String? = null, validEnd: String? = null,
        maxSheet: Int? = null, useCount: Int? = null, type: UseLimitType = UseLimitType.FIXED_PERIOD, seconds: Int = 600
    ) = CouponStateForView.decideCouponState(useStart, useEnd, used, validEnd, maxSheet, useCount, type, seconds)

    @Test
    fun notStartedOrWithoutUseStartIsBeforeWhateverElse() {
        assertEquals(CouponStateForView.BEFORE, state(null))
        // A future start wins even though the coupon is marked used with a future valid end.
        assertEquals(CouponStateForView.BEFORE, state(future, used = past, validEnd = future))
    }

    @Test
    fun usedCouponIsUsedUntilValidEndUnlessImmediatelyExpired() {
        assertEquals(CouponStateForView.USED, state(past, used = past, validEnd = future))
        assertEquals(CouponStateForView.USED_LIMITED, state(past, used = past, validEnd = past))
        // A used coupon with no valid end counts as limited.
        assertEquals(CouponStateForView.USED_LIMITED, state(past, used = past))
        // Zero seconds under the fixed-period type gives USED_LIMITED despite a future valid end.
        assertEquals(CouponStateForView.USED_LIMITED, state(past, used = past, validEnd = future, seconds = 0))
        // Under the end-of-day type, the same zero seconds still gives USED.
        assertEquals(CouponStateForView.USED, state(past, used = past, validEnd = future, type = UseLimitType.END_OF_DAY, seconds = 0))
    }

    @Test
    fun unusedCouponIsLimitedAfterUseEndThenSoldOutThenAvailable() {
        // A past use end wins over a full count: 3 of 3 gives LIMITED, not SOLD_OUT.
        assertEquals(CouponStateForView.LIMITED, state(past, useEnd = past, maxSheet = 3, useCount = 3))
        assertEquals(CouponStateForView.SOLD_OUT, state(past, useEnd = future, maxSheet = 3, useCount = 3))
        assertEquals(CouponStateForView.AVAILABLE, state(past, maxSheet = 3, useCount = 2))
        // A max of zero imposes no cap here, so 5 uses still give AVAILABLE.
        assertEquals(CouponStateForView.AVAILABLE, state(past, maxSheet = 0, useCount = 5))
    }
}
