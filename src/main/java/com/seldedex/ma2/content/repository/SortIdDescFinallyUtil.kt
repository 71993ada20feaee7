/*
 * Returns a new list of Content ordered by the single key in a ContentSortKey, with its direction
 * also applied to a sort-number tiebreaker. Remaining ties are then broken by contentId
 * descending, whatever the direction. Missing or non-positive sort numbers map to an extreme Int
 * so they come after set ones.
 */
package com.seldedex.ma2.content.repository

import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * コンテンツリストのソートを行います。最後に contentId の降順でソートする。
 */
internal object SortIdDescFinallyUtil {

    /**
     * sortKey に従ってソートし、同順位のものは contentId の降順で並べる。
     * SortNumber が設定されていて正の値であるものは、設定されていないものや 0 以下のものより前に並ぶ。
     */
    internal fun sort(values: List<Content>, sortKey: ContentSortKey): List<Content> {
        val isAsc = sortKey.order == ContentSortKey.Order.ASCENDING
        val comparator: Comparator<Content> = when (sortKey.keyName) {
            // Example: sort numbers 3, null and 1 give 1, 3, null ascending and 3, 1, null
            // descending.
            ContentSortKey.KeyName.SORT_NUMBER ->
                if (isAsc) compareBy<Content> { sortNumberOrDefault(it, isAsc) }
                else compareByDescending<Content> { sortNumberOrDefault(it, isAsc) }

            // Date-times are compared as dateTimeString text, so the order is lexical.
            ContentSortKey.KeyName.PUBLISH_START_DATE_TIME ->
                if (isAsc) compareBy<Content> { it.publishStartDateTime.dateTimeString }
                    .thenBy { sortNumberOrDefault(it, isAsc) }
                else compareByDescending<Content> { it.publishStartDateTime.dateTimeString }
                    .thenByDescending { sortNumberOrDefault(it, isAsc) }

            // A null end date is replaced by "A" or "!" before comparison.
            ContentSortKey.KeyName.PUBLISH_END_DATE_TIME ->
                if (isAsc) compareBy<Content> { dateTimeStringOrDefault(it.publishEndDateTime, isAsc) }
                    .thenBy { sortNumberOrDefault(it, isAsc) }
                else compareByDescending<Content> { dateTimeStringOrDefault(it.publishEndDateTime, isAsc) }
                    .thenByDescending { sortNumberOrDefault(it, isAsc) }
        }
        // contentId is always compared descending, even when the key is ascending.
        return values.sortedWith(comparator.thenByDescending { it.contentId })
    }

    /**
     * sortNumber が設定されていて 0 より大きい場合は sortNumber を返します。それ以外の場合は ASC の場合は Int.MAX_VALUE を、DESC の場合は Int.MIN_VALUE を返します。
     */
    private fun sortNumberOrDefault(content: Content, isAsc: Boolean): Int {
        val sortNumber = content.sortNumber
        // An ascending sort puts Int.MAX_VALUE last and a descending sort puts Int.MIN_VALUE last,
        // so unset or non-positive numbers come after real ones either way.
        return if (sortNumber == null || sortNumber <= 0) if (isAsc) Int.MAX_VALUE else Int.MIN_VALUE else sortNumber
    }

    /**
     * dateTime が null の場合は ASC の場合は "A" を、DESC の場合は "!" を返します。それ以外の場合は dateTimeString を返します。
     */
    private fun dateTimeStringOrDefault(dateTime: NautilusZonedDateTime?, isAsc: Boolean): String {
        // "A" compares greater than any string starting with a digit and "!" smaller, so dates in
        // that form place nulls last in both directions.
        return if (dateTime == null) if (isAsc) "A" else "!" else dateTime.dateTimeString
    }
}
