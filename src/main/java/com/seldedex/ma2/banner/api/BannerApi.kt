/*
 * Retrofit description of the banner service. A GET lists banners, optionally filtered by
 * category, and a POST uploads batched view and tap logs. Both send the member id in the X-Pid
 * header, and Retrofit leaves that header out when pid is null. The data classes are the
 * Moshi-mapped request and response bodies, and BannerApiErrorResponse is the shape an error body
 * is parsed into.
 */
package com.seldedex.ma2.banner.api

import com.seldedex.ma2.banner.Banner
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

internal interface BannerApi {
    @GET("banner/v1/banners")
    suspend fun getBanners(
        @Header("X-Pid") pid: String?,
        @Query("category") category: String?
    ): GetBannersResponse

    @POST("banner/v1/logs")
    suspend fun sendBannerLog(
        @Header("X-Pid") pid: String?,
        @Body body: SendBannerLogRequest
    ): SendBannerLogResponse
}

data class GetBannersResponse(val banners: List<Banner>)

/** One kept banner action: [action] is "view" or "tap". */
data class BannerActionLog(val bannerId: Int, val action: String, val dateTime: String)

data class SendBannerLogRequest(val logs: List<BannerActionLog>)

data class SendBannerLogResponse(val count: Int)

internal data class BannerApiErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?,
    override val statusCode: Int? = null
) : MaBaasApiErrorResponse
