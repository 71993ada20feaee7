/*
 * Two layers for the content service. ContentApiClient takes lists and is what callers use.
 * ContentApi is the Retrofit view, taking comma-joined query strings that the implementation fills
 * in. The response classes mirror the JSON bodies, and ContentApiErrorResponse is the shape an
 * error body is parsed into.
 */
package com.seldedex.ma2.content.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * コンテンツAPIを提供するクライアント。失敗時は MaBaasApiInvalidStatusCodeException を投げる。
 */
internal interface ContentApiClient {
    /**
     * Null arguments mean no filter: they become null query values, which Retrofit leaves out of
     * the URL.
     */
    suspend fun getContents(
        pid: String?,
        categoryIds: List<Int>?,
        categoryAliases: List<String>?,
        contentIds: List<Int>?,
        contentTypes: List<String>?,
        limit: Int?,
        offset: Int?,
        sort: List<String>?,
    ): ContentListResponse

    suspend fun getCategories(): ContentCategoryListResponse

    suspend fun getFavoriteContents(pid: String?): ContentListResponse

    /**
     * Both favourite calls answer with a list of content ids.
     */
    suspend fun addFavoriteContent(pid: String?, contentId: Int): FavoriteContentIdsResponse

    suspend fun removeFavoriteContent(pid: String?, contentId: Int): FavoriteContentIdsResponse
}

/**
 * Retrofit interface of the content API. List parameters are comma separated.
 */
internal interface ContentApi {
    /**
     * The pid goes in the X-Pid header and is left out when null.
     */
    @GET("content/v1/contents")
    suspend fun getContents(
        @Header("X-Pid") pid: String?,
        @Query("category_ids") categoryIds: String?,
        @Query("category_aliases") categoryAliases: String?,
        @Query("content_ids") contentIds: String?,
        @Query("content_types") contentTypes: String?,
        @Query("limit") limit: Int?,
        @Query("offset") offset: Int?,
        @Query("sort") sort: String?,
    ): ContentListResponse

    @GET("content/v1/categories")
    suspend fun getCategories(): ContentCategoryListResponse

    @GET("content/v1/favorites")
    suspend fun getFavoriteContents(@Header("X-Pid") pid: String?): ContentListResponse

    /**
     * PUT adds and DELETE removes on the same favourite path, keyed by contentId.
     */
    @PUT("content/v1/favorites/{contentId}")
    suspend fun addFavoriteContent(@Header("X-Pid") pid: String?, @Path("contentId") contentId: Int): FavoriteContentIdsResponse

    @DELETE("content/v1/favorites/{contentId}")
    suspend fun removeFavoriteContent(@Header("X-Pid") pid: String?, @Path("contentId") contentId: Int): FavoriteContentIdsResponse
}

internal data class ContentListResponse(val contents: List<ContentResponse>)

/**
 * contentType stays a raw string, which ContentType.fromApiValue turns into an enum (null when
 * unknown). The date-times are also strings here. favorite defaults to false, and
 * KotlinJsonAdapterFactory uses that default when the field is absent.
 */
internal data class ContentResponse(
    val contentId: Int,
    val contentType: String,
    val categoryId: Int?,
    val title: String?,
    val text: String?,
    val sortNumber: Int?,
    val publishStartDateTime: String,
    val publishEndDateTime: String?,
    val eventStartDateTime: String?,
    val images: List<ContentImageResponse>?,
    val favorite: Boolean = false,
)

internal data class ContentImageResponse(val imageUrl: String)

internal data class ContentCategoryListResponse(val categories: List<ContentCategoryResponse>)

internal data class ContentCategoryResponse(val categoryId: Int, val categoryName: String, val categoryAlias: String?)

internal data class FavoriteContentIdsResponse(val contentIds: List<Int>)

/**
 * statusCode defaults to null because the error body is parsed without it; the client copies the
 * HTTP status in afterwards.
 */
internal data class ContentApiErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?,
    override val statusCode: Int? = null,
) : MaBaasApiErrorResponse
