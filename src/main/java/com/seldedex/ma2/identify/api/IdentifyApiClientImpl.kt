/*
 * Exposes the identify service's endpoints as suspend functions. Each function forwards its
 * request body together with the environment's baasStage, the fixed API version, the app's user
 * agent and the API key. At construction, two Retrofit services are built against one base URL
 * chosen from developmentEnvironment: checkPidApi uses the check-PID timeout, and identifyApi uses
 * the general network timeout for every other call. On failure, each method turns an HttpException
 * into MaBaasApiInvalidStatusCodeException, built from the parsed error body when that body can be
 * read, and rethrows anything else unchanged.
 */
package com.seldedex.ma2.identify.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.identify.config.NautilusIdentifyConfig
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
 * IdentifyApiを使用しユーザー識別のための各種APIを提供するクラス。
 */
internal class IdentifyApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    override val appInfo: NautilusAppInfo,
    identifyConfig: NautilusIdentifyConfig
) : IdentifyApiClient {

    companion object {
        /**
         * Used for both SANDBOX environments; the two PUBLIC environments use
         * API_BASE_URL_PRODUCTION.
         */
        private const val API_BASE_URL_IM5 = "https://identify-sandbox.example/"
        private const val API_BASE_URL_PRODUCTION = "https://identify.example/"
        /**
         * Sent as the version argument on every call, so all seven endpoints share one API
         * version.
         */
        private const val API_VERSION = "1"
    }

    /**
     * The when has no else branch, so every DevelopmentEnvironment value must be mapped to one of
     * the two URLs here. For example, SANDBOX_PRODUCTION resolves to the sandbox URL, not the
     * production one.
     */
    private val baseUrl: String
        get() = when (developmentEnvironment) {
            // Both sandbox stages share one host; the stage itself still differs per call through
            // developmentEnvironment.baasStage.
            DevelopmentEnvironment.SANDBOX_STAGING,
            DevelopmentEnvironment.SANDBOX_PRODUCTION ->
                API_BASE_URL_IM5
            // Both public stages share the production host, and again only baasStage tells them
            // apart.
            DevelopmentEnvironment.PUBLIC_STAGING,
            DevelopmentEnvironment.PUBLIC_PRODUCTION ->
                API_BASE_URL_PRODUCTION
        }

    /**
     * A getter rather than a stored value, so each access returns a fresh builder. That lets
     * identifyApi and checkPidApi attach different OkHttp clients without one overwriting the
     * other's timeout.
     */
    private val retrofitBuilder: Retrofit.Builder
        get() = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(
            MoshiConverterFactory.create(
                Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
            )
        )

    /**
     * GetPIDなどのAPIをコールする。
     */
    private val identifyApi =
        retrofitBuilder
            .client(NetworkUtil.okHttpClient(NetworkClientSettings(identifyConfig.networkTimeoutTime)))
            .build()
            .create(IdentifyApi::class.java)

    /**
     * CheckPIDのAPIをコールする。
     */
    private val checkPidApi =
        retrofitBuilder
            .client(NetworkUtil.okHttpClient(NetworkClientSettings(identifyConfig.checkPidTimeoutTime)))
            .build()
            .create(CheckPidApi::class.java)

    /**
     * Calls the getPId endpoint on identifyApi. On success it returns the parsed body; on failure
     * it follows the error mapping described below, which every method in this class repeats.
     */
    override suspend fun getPId(request: GetPIdRequest): GetPIdResponse {
        try {
            // Everything the call can throw, including connection, timeout and response-parsing
            // failures, is caught by the Throwable handler below.
            return identifyApi.getPId(
                baasStage = developmentEnvironment.baasStage,
                version = API_VERSION,
                userAgent = appInfo.userAgent,
                apiKey = apiKey,
                body = request)
        } catch (t: Throwable) {
            // Logged for every failure type before it is classified, including non-HTTP ones.
            Plank.dd("callApi failed")
            if (t is HttpException) {
                // runCatching turns any failure while reading the error body into null. An empty
                // or non-JSON body makes fromJson throw, so such a response falls back to wrapping
                // the original HttpException instead of raising a parse error.
                val errorResponse = runCatching {
                    // The chain yields null when Retrofit kept no response or the response carries
                    // no error body, which also leads to the fallback.
                    t.response()?.errorBody()?.source()?.let {
                        val errorAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(IdentifyApiCommonErrorResponse::class.java)
                        // A body holding the JSON literal null also yields null here. For example,
                        // a 400 response with a well-formed error object produces exception(it),
                        // while a 400 with an empty body produces exception(t).
                        errorAdapter.fromJson(it)
                    }
                }.getOrNull()

                // エラーレスポンスが取得できた場合はその内容で、取得できない場合は元の例外でカスタムエラーを生成する
                errorResponse?.let {
                    // The thrown exception leaves the let block, so the elvis branch runs only
                    // when errorResponse is null.
                    throw MaBaasApiInvalidStatusCodeException(it)
                } ?: throw MaBaasApiInvalidStatusCodeException(t)
            } else {
                // Non-HTTP failures such as I/O errors, and coroutine cancellation, are rethrown
                // as they are, so callers and structured concurrency still see the original type.
                throw t
            }
        }
    }

    /**
     * Same request and error flow as getPId, but calls the getContactCode endpoint on identifyApi.
     */
    override suspend fun getContactCode(request: GetContactCodeRequest): GetContactCodeResponse {
        try {
            return identifyApi.getContactCode(
                baasStage = developmentEnvironment.baasStage,
                version = API_VERSION,
                userAgent = appInfo.userAgent,
                apiKey = apiKey,
                body = request)
        } catch (t: Throwable) {
            Plank.dd("callApi failed")
            if (t is HttpException) {
                // Parsing the error body is best effort here too; failure falls back to wrapping
                // the HttpException.
                val errorResponse = runCatching {
                    t.response()?.errorBody()?.source()?.let {
                        val errorAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(IdentifyApiCommonErrorResponse::class.java)
                        errorAdapter.fromJson(it)
                    }
                }.getOrNull()

                // エラーレスポンスが取得できた場合はその内容で、取得できない場合は元の例外でカスタムエラーを生成する
                errorResponse?.let {
                    throw MaBaasApiInvalidStatusCodeException(it)
                } ?: throw MaBaasApiInvalidStatusCodeException(t)
            } else {
                throw t
            }
        }
    }

    /**
     * Sends the manage-code request through identifyApi, which uses the general network timeout,
     * with the same error mapping.
     */
    override suspend fun sendManageCode(request: SendManageCodeRequest): SendManageCodeResponse {
        try {
            return identifyApi.sendManageCode(
                baasStage = developmentEnvironment.baasStage,
                version = API_VERSION,
                userAgent = appInfo.userAgent,
                apiKey = apiKey,
                body = request)
        } catch (t: Throwable) {
            Plank.dd("callApi failed")
            if (t is HttpException) {
                // Same best-effort error-body parse; a missing or unreadable body yields null.
                val errorResponse = runCatching {
                    t.response()?.errorBody()?.source()?.let {
                        val errorAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(IdentifyApiCommonErrorResponse::class.java)
                        errorAdapter.fromJson(it)
                    }
                }.getOrNull()

                // エラーレスポンスが取得できた場合はその内容で、取得できない場合は元の例外でカスタムエラーを生成する
                errorResponse?.let {
                    throw MaBaasApiInvalidStatusCodeException(it)
                } ?: throw MaBaasApiInvalidStatusCodeException(t)
            } else {
                throw t
            }
        }
    }

    /**
     * Posts the app attribute request through identifyApi and maps errors the same way as the
     * other methods.
     */
    override suspend fun setAppAttribute(request: SetAppAttributeRequest): SetAppAttributeResponse {
        try {
            return identifyApi.setAppAttribute(
                baasStage = developmentEnvironment.baasStage,
                version = API_VERSION,
                userAgent = appInfo.userAgent,
                apiKey = apiKey,
                body = request)
        } catch (t: Throwable) {
            Plank.dd("callApi failed")
            if (t is HttpException) {
                // Null here means the original HttpException is wrapped instead of the parsed
                // body.
                val errorResponse = runCatching {
                    t.response()?.errorBody()?.source()?.let {
                        val errorAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(IdentifyApiCommonErrorResponse::class.java)
                        errorAdapter.fromJson(it)
                    }
                }.getOrNull()

                // エラーレスポンスが取得できた場合はその内容で、取得できない場合は元の例外でカスタムエラーを生成する
                errorResponse?.let {
                    throw MaBaasApiInvalidStatusCodeException(it)
                } ?: throw MaBaasApiInvalidStatusCodeException(t)
            } else {
                throw t
            }
        }
    }

    /**
     * Registers a login through identifyApi; an HTTP error surfaces as
     * MaBaasApiInvalidStatusCodeException.
     */
    override suspend fun registerLogin(request: RegisterLoginRequest): RegisterLoginResponse {
        try {
            return identifyApi.registerLogin(
                baasStage = developmentEnvironment.baasStage,
                version = API_VERSION,
                userAgent = appInfo.userAgent,
                apiKey = apiKey,
                body = request)
        } catch (t: Throwable) {
            Plank.dd("callApi failed")
            if (t is HttpException) {
                // Same fallback rule: a body that cannot be read or parsed does not replace the
                // HTTP error.
                val errorResponse = runCatching {
                    t.response()?.errorBody()?.source()?.let {
                        val errorAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(IdentifyApiCommonErrorResponse::class.java)
                        errorAdapter.fromJson(it)
                    }
                }.getOrNull()

                // エラーレスポンスが取得できた場合はその内容で、取得できない場合は元の例外でカスタムエラーを生成する
                errorResponse?.let {
                    throw MaBaasApiInvalidStatusCodeException(it)
                } ?: throw MaBaasApiInvalidStatusCodeException(t)
            } else {
                throw t
            }
        }
    }

    /**
     * Registers a logout through identifyApi with the same arguments and error mapping as
     * registerLogin.
     */
    override suspend fun registerLogout(request: RegisterLogoutRequest): RegisterLogoutResponse {
        try {
            return identifyApi.registerLogout(
                baasStage = developmentEnvironment.baasStage,
                version = API_VERSION,
                userAgent = appInfo.userAgent,
                apiKey = apiKey,
                body = request)
        } catch (t: Throwable) {
            Plank.dd("callApi failed")
            if (t is HttpException) {
                // Best-effort parse of the error body, as in the other methods.
                val errorResponse = runCatching {
                    t.response()?.errorBody()?.source()?.let {
                        val errorAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(IdentifyApiCommonErrorResponse::class.java)
                        errorAdapter.fromJson(it)
                    }
                }.getOrNull()

                // エラーレスポンスが取得できた場合はその内容で、取得できない場合は元の例外でカスタムエラーを生成する
                errorResponse?.let {
                    throw MaBaasApiInvalidStatusCodeException(it)
                } ?: throw MaBaasApiInvalidStatusCodeException(t)
            } else {
                throw t
            }
        }
    }

    /**
     * The only method that uses checkPidApi, so its network timeout comes from
     * identifyConfig.checkPidTimeoutTime rather than networkTimeoutTime.
     */
    override suspend fun checkPId(request: CheckPIdRequest): CheckPIdResponse {
        try {
            // Apart from the service instance and its timeout, the arguments match every
            // identifyApi call.
            return checkPidApi.checkPId(
                baasStage = developmentEnvironment.baasStage,
                version = API_VERSION,
                userAgent = appInfo.userAgent,
                apiKey = apiKey,
                body = request)
        } catch (t: Throwable) {
            Plank.dd("callApi failed")
            if (t is HttpException) {
                // Error-body handling is identical to the other methods, so a CheckPID HTTP error
                // surfaces as the same exception type.
                val errorResponse = runCatching {
                    t.response()?.errorBody()?.source()?.let {
                        val errorAdapter = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                            .adapter(IdentifyApiCommonErrorResponse::class.java)
                        errorAdapter.fromJson(it)
                    }
                }.getOrNull()

                // エラーレスポンスが取得できた場合はその内容で、取得できない場合は元の例外でカスタムエラーを生成する
                errorResponse?.let {
                    throw MaBaasApiInvalidStatusCodeException(it)
                } ?: throw MaBaasApiInvalidStatusCodeException(t)
            } else {
                // Cancellation and non-HTTP errors propagate unchanged, as in every method above.
                throw t
            }
        }
    }
}
