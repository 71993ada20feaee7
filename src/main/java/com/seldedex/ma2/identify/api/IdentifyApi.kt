/*
 * Retrofit interfaces for the identify backend. Each method is a suspend POST whose path takes the
 * API version and whose body is a request model. Its headers carry the stage, the user agent and
 * the API key, all given by the caller. CheckPidApi holds only the PID check, so it can be built
 * on its own client.
 */
package com.seldedex.ma2.identify.api

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Identify endpoints. Every call carries the stage, user agent and API key as headers.
 */
internal interface IdentifyApi {
    /**
     * Gets a new PID for the install id in the body; NautilusIdentify uses it when no stored PID
     * is valid.
     */
    @POST("identify/v{version}/pid")
    suspend fun getPId(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: GetPIdRequest
    ): GetPIdResponse

    /**
     * Gets a contact code for the PID in the body.
     */
    @POST("identify/v{version}/contact-code")
    suspend fun getContactCode(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: GetContactCodeRequest
    ): GetContactCodeResponse

    /**
     * Sends a manage code to take over the PID it was issued for.
     */
    @POST("identify/v{version}/manage-code")
    suspend fun sendManageCode(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: SendManageCodeRequest
    ): SendManageCodeResponse

    /**
     * Records the app version, OS version and device model for the PID.
     */
    @POST("identify/v{version}/app-attribute")
    suspend fun setAppAttribute(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: SetAppAttributeRequest
    ): SetAppAttributeResponse

    /**
     * Ties the PID to a member id; the response carries both.
     */
    @POST("identify/v{version}/login")
    suspend fun registerLogin(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: RegisterLoginRequest
    ): RegisterLoginResponse

    /**
     * Unties the PID from its member id.
     */
    @POST("identify/v{version}/logout")
    suspend fun registerLogout(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: RegisterLogoutRequest
    ): RegisterLogoutResponse
}

/**
 * CheckPID, on its own client so it can have a shorter timeout.
 */
internal interface CheckPidApi {
    /**
     * Its path sits under the getPId path in IdentifyApi, but the method lives on this interface.
     */
    @POST("identify/v{version}/pid/check")
    suspend fun checkPId(
        @Header("X-Baas-Stage") baasStage: String,
        @Path("version") version: String,
        @Header("User-Agent") userAgent: String,
        @Header("X-Api-Key") apiKey: String,
        @Body body: CheckPIdRequest
    ): CheckPIdResponse
}
