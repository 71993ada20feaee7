/*
 * Checks the id-desc-finally content sort. With the sort number key, items whose number is missing
 * or not positive go last in either direction, ordered by id descending. With a date key, items
 * are ordered by date and then by sort number in the same direction, an item without a sort number
 * trails its date group, and an item without the date goes last.
 */
package com.seldedex.ma2.content.repository

import com.seldedex.ma2.content.ContentSortKey.KeyName
import org.junit.Assert.assertEquals
import org.junit.Test

class SortIdDescFinallyUtilTest {

    @Test
    fun sortNumberKeyPutsMissingAndNonPositiveLastThenIdDescending() {
        val list = listOf(testContent(1, 3), testContent(2, null), testContent(3, 0), testContent(4, 1))
        // Ascending gives 4 (number 1) and then 1 (number 3), followed by the tail of 3 (number 0)
        // and 2 (no number) in id-descending order.
        assertEquals(listOf(4, 1, 3, 2), SortIdDescFinallyUtil.sort(list, contentSortKey(KeyName.SORT_NUMBER, true)).map { it.contentId })
        // Descending flips only the numbered part to 1 then 4, and the tail stays 3, 2.
        assertEquals(listOf(1, 4, 3, 2), SortIdDescFinallyUtil.sort(list, contentSortKey(KeyName.SORT_NUMBER, false)).map { it.contentId })
    }

    @Test
    fun dateKeysSortByDateThenSortNumberInTheSameDirectionWithMissingDateLast() {
        contentDateKeyMakers.forEach { (key, make) ->
            val dated = listOf(make(1, null, D2), make(2, 5, D1), make(3, 2, D1), make(5, null, D1))
            // Only the publish-start maker cannot take a null date, so only the other keys get the
            // undated item 4, which must come last both ways.
            val nullable = key != KeyName.PUBLISH_START_DATE_TIME
            val list = if (nullable) dated + make(4, null, null) else dated
            val tail = if (nullable) listOf(4) else emptyList()
            // The D1 group comes first, ordered by number as 3 (2) then 2 (5), then 5 with no
            // number, and 1 with D2 comes last.
            assertEquals(key.name, listOf(3, 2, 5, 1) + tail, SortIdDescFinallyUtil.sort(list, contentSortKey(key, true)).map { it.contentId })
            // 1 with D2 leads, then the D1 group runs 2 (5), 3 (2), with 5 still last there, so a
            // missing number trails in both directions.
            assertEquals(key.name, listOf(1, 2, 3, 5) + tail, SortIdDescFinallyUtil.sort(list, contentSortKey(key, false)).map { it.contentId })
        }
    }
}
