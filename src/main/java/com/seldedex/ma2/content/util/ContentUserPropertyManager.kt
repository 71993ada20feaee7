/*
 * Keeps the favourite content IDs seen across calls and mirrors them into one analytics user
 * property.
 */
package com.seldedex.ma2.content.util

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.content.view.ContentForView

/**
 * お気に入りコンテンツをアナリティクスのユーザープロパティに設定する
 */
internal object ContentUserPropertyManager {
    internal const val FAVORITE_CONTENT_PROPERTY = "favorite_content_ids"

    /**
     * The set is sorted, so the property value is ascending and comma-joined: IDs 12, 3, 7 give
     * "3,7,12". It lives as long as the process.
     */
    private val favoriteContentIds = sortedSetOf<Int>()

    /**
     * Records the favourite state of the listed contents and sends the favourite IDs seen so far.
     */
    @Synchronized
    fun setFavoriteContentUserProperty(contentList: List<ContentForView>) {
        contentList.forEach { if (it.isFavorite) favoriteContentIds.add(it.contentId) else favoriteContentIds.remove(it.contentId) }
        // With no favourites left, the property is removed rather than sent with an empty value.
        if (favoriteContentIds.isEmpty()) {
            NautilusAnalytics.removeUserProperty(FAVORITE_CONTENT_PROPERTY)
        } else {
            NautilusAnalytics.setUserProperty(FAVORITE_CONTENT_PROPERTY, favoriteContentIds.joinToString(","))
        }
        NautilusAnalytics.sendUserProperty()
    }
}
