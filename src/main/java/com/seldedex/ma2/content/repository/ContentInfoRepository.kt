/*
 * Turns content API calls into domain objects. The loaders map each response to Content or
 * ContentCategory, updateFavorite returns the favourite IDs the server sends back, and
 * sortContents orders an already loaded list in memory. The client comes from a factory lambda
 * that is invoked on every call, so each request uses whatever client the lambda returns at that
 * moment. No state is kept between calls.
 */
package com.seldedex.ma2.content.repository

import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.ContentCategory
import com.seldedex.ma2.content.ContentImage
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.content.ContentType
import com.seldedex.ma2.content.api.ContentApiClient
import com.seldedex.ma2.content.api.ContentResponse
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * コンテンツ情報の取得と並べ替えを行うリポジトリ
 */
class ContentInfoRepository internal constructor(private val apiClient: () -> ContentApiClient) {

    /**
     * Null filters are passed on as null. The content types are converted to their API values and
     * go to getContents before numberOfRecords and offset, which differs from the parameter order
     * here.
     */
    suspend fun loadContents(
        eachSetting: NautilusApiSetting,
        categoryIdList: List<Int>? = null,
        categoryAliasList: List<String>? = null,
        contentIdList: List<Int>? = null,
        numberOfRecords: Int? = null,
        offset: Int? = null,
        sortKeyList: List<ContentSortKey>? = null,
        contentTypeList: Set<ContentType>? = null,
    ): List<Content> = apiClient().getContents(
        eachSetting.pid,
        categoryIdList,
        categoryAliasList,
        contentIdList,
        contentTypeList?.map { it.apiValue },
        numberOfRecords,
        offset,
        sortKeyList?.map { it.apiValue }
    ).contents.map { it.toContent() }

    suspend fun loadCategories(): List<ContentCategory> =
        apiClient().getCategories().categories.map { ContentCategory(it.categoryId, it.categoryName, it.categoryAlias) }

    suspend fun loadFavoriteContents(eachSetting: NautilusApiSetting): List<Content> =
        apiClient().getFavoriteContents(eachSetting.pid).contents.map { it.toContent() }

    /**
     * お気に入りの登録・解除。登録後のお気に入りコンテンツIDを返す。
     */
    suspend fun updateFavorite(eachSetting: NautilusApiSetting, contentId: Int, favorite: Boolean): List<Int> =
        if (favorite) apiClient().addFavoriteContent(eachSetting.pid, contentId).contentIds
        else apiClient().removeFavoriteContent(eachSetting.pid, contentId).contentIds

    /**
     * 従来の並び順 (CLASSIC)：sortKey の順に並べ、未設定は末尾、同順位は contentId の降順。
     */
    fun sortContents(sortKey: ContentSortKey, contents: List<Content>): List<Content> {
        val isAsc = sortKey.order == ContentSortKey.Order.ASCENDING
        // nullsLast wraps the chosen order, so entries without a key stay at the end in descending
        // sorts too.
        fun <T : Comparable<T>> by(selector: (Content) -> T?): Comparator<Content> =
            compareBy(nullsLast(if (isAsc) naturalOrder<T>() else reverseOrder()), selector)
        val comparator = when (sortKey.keyName) {
            // A sort number of zero or below counts as unset. Ascending with sortNumbers 3, null,
            // 0, 1 on ids 10, 11, 12, 13 gives 13, then 10, then 12 and 11, which are both unset
            // and so fall back to id descending.
            ContentSortKey.KeyName.SORT_NUMBER -> by { it.sortNumber?.takeIf { n -> n > 0 } }
            ContentSortKey.KeyName.PUBLISH_START_DATE_TIME -> by { it.publishStartDateTime.dateTimeString }
            ContentSortKey.KeyName.PUBLISH_END_DATE_TIME -> by { it.publishEndDateTime?.dateTimeString }
        }
        // Ties, including all entries without a key, fall back to contentId descending whatever
        // the direction.
        return contents.sortedWith(comparator.thenByDescending { it.contentId })
    }

    /**
     * The publish start is always wrapped in NautilusZonedDateTime; the optional date-times stay
     * null instead of being wrapped.
     */
    private fun ContentResponse.toContent() = Content(
        contentId = contentId,
        contentType = ContentType.fromApiValue(contentType),
        categoryId = categoryId,
        contentTitle = title,
        contentText = text,
        sortNumber = sortNumber,
        publishStartDateTime = NautilusZonedDateTime(publishStartDateTime),
        publishEndDateTime = publishEndDateTime?.let { NautilusZonedDateTime(it) },
        eventStartDateTime = eventStartDateTime?.let { NautilusZonedDateTime(it) },
        contentImages = images?.map { ContentImage(it.imageUrl) },
        isFavorite = favorite,
    )
}
