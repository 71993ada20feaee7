/*
 * Describes the member-info backend on two levels. UserInfoApiClient is what the SDK calls with
 * just a PID. UserInfoApi is the Retrofit interface that also sends the API key, user agent and
 * PID as headers. The data classes are the JSON shapes Moshi maps: nullable fields allow missing
 * keys, while the non-null ids and publishDate must be present for parsing to succeed.
 */
package com.seldedex.ma2.userinfo.api

import com.seldedex.ma2.userinfo.entity.NautilusUserEnqueteAnswer
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * The member attribute and survey calls of the backend. Failures throw
 * MaBaasApiInvalidStatusCodeException.
 */
interface UserInfoApiClient {
    suspend fun getUserAttribute(pid: String): UserAttributeBody
    /**
     * Returns nothing; the implementation drops the backend's result response.
     */
    suspend fun putUserAttribute(pid: String, body: UserAttributeBody)
    suspend fun getUserEnquetes(pid: String): UserEnquetesResponse
    suspend fun postUserEnqueteAnswers(pid: String, body: UserEnqueteAnswersRequest)
}

/**
 * The paths are relative to the base URL that the Retrofit instance was built with.
 */
internal interface UserInfoApi {
    @GET("userinfo/v1/attribute")
    suspend fun getUserAttribute(
        @Header("X-Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Pid") pid: String
    ): UserAttributeBody

    /**
     * Same path as the GET; the PUT sends the whole attribute body, unset fields included as null.
     */
    @PUT("userinfo/v1/attribute")
    suspend fun putUserAttribute(
        @Header("X-Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Pid") pid: String,
        @Body body: UserAttributeBody
    ): UserInfoResultResponse

    @GET("userinfo/v1/enquetes")
    suspend fun getUserEnquetes(
        @Header("X-Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Pid") pid: String
    ): UserEnquetesResponse

    @POST("userinfo/v1/enquetes/answers")
    suspend fun postUserEnqueteAnswers(
        @Header("X-Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Pid") pid: String,
        @Body body: UserEnqueteAnswersRequest
    ): UserInfoResultResponse
}

/** The member's attributes as sent and received; [birthday] reads "yyyy/MM/dd". */
data class UserAttributeBody(
    val birthday: String?,
    val gender: String?,
    val prefectureCode: Int?
)

/**
 * Returned by the PUT and the POST; UserInfoApiClientImpl never reads its result.
 */
data class UserInfoResultResponse(val result: String?)

data class UserEnquetesResponse(
    val date: String?,
    val enquetes: List<EnqueteResponse>?
)

/**
 * publishDate and enqueteId are non-null, so a survey without them fails to parse.
 */
data class EnqueteResponse(
    val enqueteId: Int,
    val title: String?,
    val displayIndex: Int?,
    val publishDate: String,
    val expireDate: String?,
    val items: List<EnqueteItemResponse>?
)

/**
 * selectedItem, selectedItems and inputText carry the member's stored answer to this item.
 */
data class EnqueteItemResponse(
    val enqueteItemId: Int,
    val title: String?,
    val displayIndex: Int?,
    val answerType: String?,
    val required: Boolean?,
    val updatable: Boolean?,
    val selectionItems: List<EnqueteSelectionItemResponse>?,
    val selectedItem: Int?,
    val selectedItems: List<Int>?,
    val inputText: String?
)

data class EnqueteSelectionItemResponse(val id: Int, val name: String?)

/**
 * Wraps the answer entities directly, so their property names become the JSON keys.
 */
data class UserEnqueteAnswersRequest(val answers: List<NautilusUserEnqueteAnswer>)

/**
 * Parsed by UserInfoApiClientImpl from the bodies of failed responses.
 */
internal data class UserInfoErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?
) : MaBaasApiErrorResponse
