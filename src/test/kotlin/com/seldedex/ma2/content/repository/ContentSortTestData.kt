/*
 * Builds content items and sort keys for the content sort tests. testContent fills only the id,
 * the sort number and the two publish dates, and passes null or false for every other constructor
 * argument by position. contentDateKeyMakers lets one test body loop over every date key, with
 * each maker putting the given date under its own key. The publish-start maker applies !! to the
 * date, so passing it a null date throws instead of leaving that key unset.
 */
package com.seldedex.ma2.content.repository

import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * The tests rely only on D1 sorting before D2.
 */
internal const val D1 = "2024-01-01T00:00:00+09:00"
internal const val D2 = "2024-02-01T00:00:00+09:00"

/** A content item with only the fields the sort rules read. */
internal fun testContent(id: Int, sortNumber: Int? = null, publishStart: String = D1, publishEnd: String? = null) =
    Content(id, null, null, null, null, sortNumber, NautilusZonedDateTime(publishStart), publishEnd?.let(::NautilusZonedDateTime), null, null, false)

/**
 * Every content sort test builds its key here: true gives ascending and false gives descending.
 */
internal fun contentSortKey(key: ContentSortKey.KeyName, asc: Boolean) =
    ContentSortKey(key, if (asc) ContentSortKey.Order.ASCENDING else ContentSortKey.Order.DESCENDING)

/** Makers of a content item with a date under each date key (null date: key left unset). */
internal val contentDateKeyMakers: Map<ContentSortKey.KeyName, (Int, Int?, String?) -> Content> = mapOf(
    ContentSortKey.KeyName.PUBLISH_START_DATE_TIME to { id, n, d -> testContent(id, n, publishStart = d!!) },
    ContentSortKey.KeyName.PUBLISH_END_DATE_TIME to { id, n, d -> testContent(id, n, publishEnd = d) }
)
