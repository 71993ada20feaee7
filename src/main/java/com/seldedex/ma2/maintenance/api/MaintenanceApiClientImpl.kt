package com.seldedex.ma2.maintenance.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.server_time.NautilusServerTime
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.http.GET
import retrofit2.http.Path

internal interface MaintenanceApi {
    @GET("maintenance/v1/system")
    suspend fun getSystemMaintenance(): MaintenanceData

    @GET("maintenance/v1/apps/{appId}")
    suspend fun getAppMaintenance(@Path("appId") appId: String): MaintenanceData
}

/**
 * Reads the maintenance files of the backend. A file that is not there (404) means no
 * maintenance; a file means maintenance while now lies within its from/to.
 */
internal class MaintenanceApiClientImpl(
    private val environment: DevelopmentEnvironment,
    private val shopAccountAppId: String,
    okHttpClient: OkHttpClient
) : MaintenanceApiClient {

    private val baseUrl: String get() = NetworkUtil.baseUrl("maintenance", environment)

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val api = NetworkUtil.retrofit(baseUrl, moshi, okHttpClient).create(MaintenanceApi::class.java)

    override suspend fun getMaintenanceFile(): MaintenanceResult =
        check { api.getSystemMaintenance() }

    override suspend fun getAppMaintenanceFile(): MaintenanceResult =
        check { api.getAppMaintenance(shopAccountAppId) }

    /** A 404 gives no maintenance (null data) before callBaasApi sees it, so it is neither logged nor wrapped. */
    private suspend fun check(call: suspend () -> MaintenanceData): MaintenanceResult {
        val data = callBaasApi({ body, _ -> moshi.adapter(MaintenanceErrorResponse::class.java).fromJson(body) }) {
            try {
                call()
            } catch (e: HttpException) {
                if (e.code() != 404) throw e
                null
            }
        } ?: return MaintenanceResult(false, null)
        return MaintenanceResult(isInPeriod(data), data)
    }

    private fun isInPeriod(data: MaintenanceData): Boolean {
        val now = NautilusServerTime.now().zonedDateTime ?: ZonedDateTime.now()
        val from = ZonedDateTime.parse(data.fromDatetime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        val to = data.toDatetime?.let { ZonedDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME) }
        return !now.isBefore(from) && (to == null || now.isBefore(to))
    }
}
