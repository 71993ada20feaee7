/*
 * Retrofit call for the app config. The version fills in the path, and the stage, user agent and
 * API key go in headers. The raw Response is returned so the caller can read both the status and
 * the headers.
 */
package com.seldedex.ma2.config

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * The app config of the backend: whether the app is active, and its key/value settings.
 */
internal interface ConfigApi {
    @GET("config/v{version}/app-config")
    suspend fun getAppConfig(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String
    ): Response<AppConfigResponse>
}

internal data class AppConfigResponse(
    val active: Boolean,
    val values: Map<String, Any?>
)
