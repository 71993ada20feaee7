/*
 * Resolves a redirect key through the redirector service. RedirectorApiClientImpl builds a
 * Retrofit API with Moshi once, on first use. Each resolve call sends the current API key and user
 * agent as headers and returns only the url field. Error bodies are parsed into
 * RedirectorErrorResponse and handed to callBaasApi.
 */
package com.seldedex.ma2.view.in_app_browser.inner

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Resolves a redirect key of the in-app browser to the URL it stands for.
 */
interface RedirectorApiClient {
    suspend fun resolve(redirectKey: String): String
}

internal interface RedirectorApi {
    @GET("redirector/v1/redirects/{redirectKey}")
    suspend fun getRedirect(
        @Header("X-Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Path("redirectKey") redirectKey: String
    ): RedirectResponse
}

/**
 * Because url is non-null, Moshi's Kotlin reflection adapter rejects a body that has no url.
 * redirectKey may be absent and is never read.
 */
internal data class RedirectResponse(val redirectKey: String?, val url: String)

internal data class RedirectorErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?
) : MaBaasApiErrorResponse

internal class RedirectorApiClientImpl : RedirectorApiClient {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl: String get() = NetworkUtil.baseUrl("redirector", NautilusApp.nautilusConfig.environment)

    /**
     * This is lazy, so the base URL, and with it the environment, is read once at the first
     * resolve.
     */
    private val api: RedirectorApi by lazy {
        NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(TIMEOUT_SECONDS)))
            .create(RedirectorApi::class.java)
    }

    /**
     * The logIf lambda returns false for every call.
     */
    override suspend fun resolve(redirectKey: String): String =
        callBaasApi({ body, _ -> moshi.adapter(RedirectorErrorResponse::class.java).fromJson(body) }, logIf = { false }) {
            api.getRedirect(NautilusApp.nautilusConfig.apiKey, NautilusApp.appInfo.userAgent, redirectKey).url
        }

    private companion object {
        const val TIMEOUT_SECONDS = 30
    }
}
