/*
 * Entry point for content lists. Each public call builds a request setting from NautilusIdentify,
 * loads through infoRepository, and reports on the main thread through a listener with three
 * outcomes. The API client is created lazily from the config, and the repository is given a
 * provider lambda, so no client exists until a load actually needs one.
 */
package com.seldedex.ma2.content

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.content.api.ContentApiClient
import com.seldedex.ma2.content.api.ContentApiClientImpl
import com.seldedex.ma2.content.config.NautilusContentConfig
import com.seldedex.ma2.content.repository.ContentInfoRepository
import com.seldedex.ma2.content.repository.NautilusApiSetting
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * コンテンツ機能
 */
object NautilusContent {

    /**
     * Get configuration of [NautilusContent]
     */
    val config: NautilusContentConfig by lazy { NautilusContentConfig(NautilusConfig) }

    /**
     * The timeout is read from the config once, when the client is first built; later config
     * changes do not alter it.
     */
    private val apiClient: ContentApiClient by lazy {
        ContentApiClientImpl(NautilusApp.nautilusConfig.environment, config.networkTimeoutTime)
    }

    val infoRepository: ContentInfoRepository = ContentInfoRepository { apiClient }

    /**
     * Exactly one method is called per request: API error statuses go to onApiProcessFailure, and
     * any other exception goes to onFailure.
     */
    interface ContentListResponseListener {
        fun onSuccess(result: List<Content>)
        fun onApiProcessFailure(error: ContentApiError)
        fun onFailure(exception: Exception)
    }

    /**
     * コンテンツ一覧を取得する。結果はメインスレッドで listener に返す。
     */
    @JvmStatic
    fun getCommonContentList(
        offset: Int?,
        numberOfRecords: Int?,
        sortKeyList: List<ContentSortKey>?,
        contentIdList: List<Int>?,
        categoryIdList: List<Int>?,
        categoryAliasList: List<String>?,
        contentTypeList: Set<ContentType>?,
        listener: ContentListResponseListener,
    ) = respond(listener) {
        infoRepository.loadContents(
            eachSetting = NautilusApiSetting.newInstance(NautilusIdentify),
            categoryIdList = categoryIdList,
            categoryAliasList = categoryAliasList,
            contentIdList = contentIdList,
            numberOfRecords = numberOfRecords,
            offset = offset,
            sortKeyList = sortKeyList,
            contentTypeList = contentTypeList,
        )
    }

    /**
     * 会員のお気に入りコンテンツ一覧を取得する。
     */
    @JvmStatic
    fun getFavoriteContentList(listener: ContentListResponseListener) = respond(listener) {
        infoRepository.loadFavoriteContents(NautilusApiSetting.newInstance(NautilusIdentify))
    }

    private fun respond(listener: ContentListResponseListener, load: suspend () -> List<Content>) {
        // A fresh scope on the main dispatcher is created for each call, so every listener method
        // runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                listener.onSuccess(load())
            } catch (e: MaBaasApiInvalidStatusCodeException) {
                listener.onApiProcessFailure(ContentApiError(e.statusCode, e.errorCode, e.errorMessage))
            } catch (e: Exception) {
                listener.onFailure(e)
            }
        }
    }
}
