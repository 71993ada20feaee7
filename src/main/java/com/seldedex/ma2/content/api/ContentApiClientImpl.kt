/*
 * Implements ContentApiClient over Retrofit. One Moshi parser, a base URL for the environment and
 * an HTTP client with the given timeout are built per instance. List arguments are joined into
 * comma-separated text, and every call runs through callBaasApi with a parser for error bodies.
 */
package com.seldedex.ma2.content.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource

/**
 * ContentApiを使用しコンテンツの各種APIを提供するクラス。
 */
internal class ContentApiClientImpl(
    developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
) : ContentApiClient {

    /**
     * Must stay above contentApi and errorResponse, which read it during construction in
     * declaration order.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = NetworkUtil.baseUrl("content", developmentEnvironment)

    private val contentApi = NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .create(ContentApi::class.java)

    /**
     * Parses an error body and copies the HTTP status into it; gives null when the body parses to
     * nothing.
     */
    private val errorResponse = { body: BufferedSource, statusCode: Int ->
        moshi.adapter(ContentApiErrorResponse::class.java).fromJson(body)?.copy(statusCode = statusCode)
    }

    override suspend fun getContents(
        pid: String?,
        categoryIds: List<Int>?,
        categoryAliases: List<String>?,
        contentIds: List<Int>?,
        contentTypes: List<String>?,
        limit: Int?,
        offset: Int?,
        sort: List<String>?,
    ): ContentListResponse = callBaasApi(errorResponse) {
        // Joining turns listOf(3, 7) into "3,7", while null stays null and the parameter is
        // dropped; an empty list becomes "" and is still sent.
        contentApi.getContents(
            pid,
            categoryIds?.joinToString(","),
            categoryAliases?.joinToString(","),
            contentIds?.joinToString(","),
            contentTypes?.joinToString(","),
            limit,
            offset,
            sort?.joinToString(",")
        )
    }

    override suspend fun getCategories(): ContentCategoryListResponse =
        callBaasApi(errorResponse) { contentApi.getCategories() }

    override suspend fun getFavoriteContents(pid: String?): ContentListResponse =
        callBaasApi(errorResponse) { contentApi.getFavoriteContents(pid) }

    override suspend fun addFavoriteContent(pid: String?, contentId: Int): FavoriteContentIdsResponse =
        callBaasApi(errorResponse) { contentApi.addFavoriteContent(pid, contentId) }

    override suspend fun removeFavoriteContent(pid: String?, contentId: Int): FavoriteContentIdsResponse =
        callBaasApi(errorResponse) { contentApi.removeFavoriteContent(pid, contentId) }
}
