/*
 * Pins ListAppSortType.parseOrNull: known names match regardless of letter case, while an unknown,
 * empty or space-padded name gives null instead of a default.
 */
package com.seldedex.ma2.coupon.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ListAppSortTypeTest {

    @Test
    fun parsesEveryNameIgnoringCaseAndGivesNullForUnknown() {
        assertEquals(ListAppSortType.CLASSIC, ListAppSortType.parseOrNull("classic"))
        assertEquals(ListAppSortType.ID_DESC_FINALLY, ListAppSortType.parseOrNull("ID_DESC_FINALLY"))
        assertEquals(ListAppSortType.SORT_NO_PRIMARY, ListAppSortType.parseOrNull("Sort_No_Primary"))
        assertNull(ListAppSortType.parseOrNull("foo"))
        assertNull(ListAppSortType.parseOrNull(""))
        // A single trailing space already fails to parse, so callers cannot rely on the parser
        // trimming its input.
        assertNull(ListAppSortType.parseOrNull("classic "))
    }
}
