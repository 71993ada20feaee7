/*
 * Supplies offset-based pages of ContentForView to the Paging library, where the key is the record
 * offset and each page holds at most listNumberOfCouponsPerLoad items. Each load asks the info
 * repository for one slice, limited to the optional category, the content IDs and three fixed
 * content types. It then re-sorts that slice in the app according to the configured
 * ListAppSortType. The page is reported to ContentUserPropertyManager before it is returned, and
 * any failure is logged and returned as a LoadResult.Error.
 */
package com.seldedex.ma2.content.viewmodel

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.seldedex.ma2.content.ContentSortKey
import com.seldedex.ma2.content.ContentType
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.config.ListAppSortType
import com.seldedex.ma2.content.repository.NautilusApiSetting
import com.seldedex.ma2.content.repository.SortIdDescFinallyUtil
import com.seldedex.ma2.content.repository.SortNoPrimaryUtil
import com.seldedex.ma2.content.util.ContentUserPropertyManager
import com.seldedex.ma2.content.view.ContentForView
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.tools.logging.Plank

internal class CommonContentListPagingSource(private val contentIdList: List<Int>? = null,
                                             private val categoryId: Int? = null,
                                             private val sortKeyList: List<ContentSortKey>? = null) : PagingSource<Int, ContentForView>() {

    private val loadLimit = NautilusContent.config.listNumberOfCouponsPerLoad

    override fun getRefreshKey(state: PagingState<Int, ContentForView>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Recovers the anchor page's own offset from its neighbours: with loadLimit 20, a
            // prevKey of 20 gives 40, or with no prevKey, a nextKey of 60 gives 40.
            anchorPage?.prevKey?.plus(loadLimit) ?: anchorPage?.nextKey?.minus(loadLimit)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ContentForView> {
        return try {
            // A null key means the initial load, which starts at offset 0.
            val loadPosition = params.key ?: 0
            val contentList = NautilusContent.infoRepository.loadContents(
                eachSetting = NautilusApiSetting.newInstance(NautilusIdentify),
                categoryIdList = categoryId?.let { listOf(it) },
                contentIdList = contentIdList,
                numberOfRecords = loadLimit,
                offset = loadPosition,
                sortKeyList = sortKeyList?.let { keys ->
                    val sortKeyListResult = mutableListOf<ContentSortKey>()
                    // Under SORT_NO_PRIMARY, an ascending SORT_NUMBER key is put ahead of the
                    // caller's keys unless they already include one, and a null sortKeyList sends
                    // no keys at all.
                    if (!keys.any { it.keyName == ContentSortKey.KeyName.SORT_NUMBER }
                        && NautilusContent.config.listAppSortType == ListAppSortType.SORT_NO_PRIMARY) {
                        // sort_noをキーにした昇順のソートを1番にしている
                        sortKeyListResult.add(ContentSortKey(ContentSortKey.KeyName.SORT_NUMBER, ContentSortKey.Order.ASCENDING))
                    }
                    sortKeyListResult.addAll(keys)
                    sortKeyListResult.toList()
                },
                contentTypeList = setOf(ContentType.COMMON, ContentType.FAVORITE_SHOP, ContentType.PRIVATE)
            ).let { rawList ->
                val primarySortKey = sortKeyList?.firstOrNull()
                if (primarySortKey != null) {
                    when (NautilusContent.config.listAppSortType) {
                        ListAppSortType.CLASSIC -> NautilusContent.infoRepository.sortContents(primarySortKey, rawList)
                        ListAppSortType.ID_DESC_FINALLY -> SortIdDescFinallyUtil.sort(rawList, primarySortKey)
                        ListAppSortType.SORT_NO_PRIMARY -> SortNoPrimaryUtil.sort(rawList, primarySortKey)
                    }
                } else {
                    rawList
                }
            }.map { ContentForView(it) }
            // With loadLimit 20, offset 0 has no previous page and offset 40 gives a prevKey of
            // 20. A page of fewer than 20 items has no next key, which ends the list.
            LoadResult.Page(contentList, if (loadPosition < loadLimit) null else loadPosition - loadLimit, if (contentList.size < loadLimit) null else loadPosition + loadLimit).also {
                ContentUserPropertyManager.setFavoriteContentUserProperty(contentList)
            }
        } catch (e: Throwable) {
            Plank.de(e)
            LoadResult.Error(e)
        }
    }
}
