package com.seldedex.ma2.content.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * ContentApiを使用しコンテンツの各種APIを提供するクラス。
 */
internal class ContentApiClientImpl(
    developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
) : ContentApiClient {

    companion object {
        private const val API_BASE_URL_SANDBOX = "https://content-sandbox.example/"
        private const val API_BASE_URL_PRODUCTION = "https://content.example/"
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_STAGING,
        DevelopmentEnvironment.SANDBOX_PRODUCTION -> API_BASE_URL_SANDBOX
        DevelopmentEnvironment.PUBLIC_STAGING,
        DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    private val contentApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .build()
        .create(ContentApi::class.java)

    override suspend fun getContents(
        pid: String?,
        categoryIds: List<Int>?,
        categoryAliases: List<String>?,
        contentIds: List<Int>?,
        contentTypes: List<String>?,
        limit: Int?,
        offset: Int?,
        sort: List<String>?,
    ): ContentListResponse = call {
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

    override suspend fun getCategories(): ContentCategoryListResponse = call { contentApi.getCategories() }

    override suspend fun getFavoriteContents(pid: String?): ContentListResponse = call { contentApi.getFavoriteContents(pid) }

    override suspend fun addFavoriteContent(pid: String?, contentId: Int): FavoriteContentIdsResponse =
        call { contentApi.addFavoriteContent(pid, contentId) }

    override suspend fun removeFavoriteContent(pid: String?, contentId: Int): FavoriteContentIdsResponse =
        call { contentApi.removeFavoriteContent(pid, contentId) }

    /**
     * HTTP errors become MaBaasApiInvalidStatusCodeException, from the error body when it can be read.
     */
    private suspend fun <T> call(block: suspend () -> T): T {
        try {
            return block()
        } catch (t: HttpException) {
            Plank.dd("callApi failed")
            val errorResponse = runCatching {
                t.response()?.errorBody()?.source()?.let { moshi.adapter(ContentApiErrorResponse::class.java).fromJson(it) }
            }.getOrNull()
            throw errorResponse?.let { MaBaasApiInvalidStatusCodeException(it.copy(statusCode = t.code())) }
                ?: MaBaasApiInvalidStatusCodeException(t)
        }
    }

}
