/*
 * Request and response bodies of the identify calls. Every response carries a PID, and the login
 * response also carries the member id. Failures come back as IdentifyApiCommonErrorResponse, whose
 * code and message are both nullable.
 */
package com.seldedex.ma2.identify.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse

/** Asks for a new PID for this installation. */
internal data class GetPIdRequest(val installId: String)

/**
 * NautilusIdentify stores this pid and exposes it as NautilusIdentify.pid.
 */
internal data class GetPIdResponse(val pid: String)

/** Asks whether a stored PID is still known. */
internal data class CheckPIdRequest(val pid: String)

/**
 * A valid of false makes NautilusIdentify request a new PID with getPId.
 */
internal data class CheckPIdResponse(val pid: String, val valid: Boolean)

/** Asks for a short code the user can give the support desk. */
internal data class GetContactCodeRequest(val pid: String)

/**
 * The code the user can give the support desk.
 */
internal data class GetContactCodeResponse(val contactCode: String)

/** Hands in a manage code (from another device) to take over the PID it was issued for. */
internal data class SendManageCodeRequest(val pid: String, val manageCode: String)

internal data class SendManageCodeResponse(val pid: String)

/** Records the app and device the PID uses. */
internal data class SetAppAttributeRequest(val pid: String, val appVersion: String, val osVersion: String, val deviceModel: String)

internal data class SetAppAttributeResponse(val pid: String)

/** Ties the PID to a member id after login. */
internal data class RegisterLoginRequest(val pid: String, val memberId: String)

internal data class RegisterLoginResponse(val pid: String, val memberId: String)

/** Unties the PID from its member id. */
internal data class RegisterLogoutRequest(val pid: String)

internal data class RegisterLogoutResponse(val pid: String)

/** Error body of every identify call. */
internal data class IdentifyApiCommonErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?
) : MaBaasApiErrorResponse
