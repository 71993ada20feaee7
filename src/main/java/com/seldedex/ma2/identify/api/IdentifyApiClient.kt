/*
 * The identify calls as the rest of the code uses them. Each call takes and returns a model from
 * IdentifyApiModels, while the API key, the environment and the app info are properties of the
 * client rather than arguments.
 */
package com.seldedex.ma2.identify.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

/**
 * The identify backend calls; each throws MaBaasApiInvalidStatusCodeException on an error status.
 */
internal interface IdentifyApiClient {
    val apiKey: String
    val developmentEnvironment: DevelopmentEnvironment
    val appInfo: NautilusAppInfo

    suspend fun getPId(request: GetPIdRequest): GetPIdResponse
    suspend fun getContactCode(request: GetContactCodeRequest): GetContactCodeResponse
    suspend fun sendManageCode(request: SendManageCodeRequest): SendManageCodeResponse
    suspend fun setAppAttribute(request: SetAppAttributeRequest): SetAppAttributeResponse
    suspend fun registerLogin(request: RegisterLoginRequest): RegisterLoginResponse
    suspend fun registerLogout(request: RegisterLogoutRequest): RegisterLogoutResponse
    /**
     * NautilusIdentify calls this only when a PID is stored, and its valid flag decides whether
     * that PID is kept.
     */
    suspend fun checkPId(request: CheckPIdRequest): CheckPIdResponse
}
