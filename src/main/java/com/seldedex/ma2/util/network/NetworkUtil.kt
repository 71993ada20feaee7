/*
 * Builds the OkHttp clients and Retrofit instances the modules use to reach their backends. Every
 * client built here shares one interceptor, which may send each request to the origin named in a
 * system property and logs the exchange when logLevel allows. Both settings are read per request,
 * so changing either takes effect without rebuilding clients.
 */
package com.seldedex.ma2.util.network

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object NetworkUtil {
    /** System property naming an origin (scheme://host:port) that every request is sent to instead. */
    const val API_ORIGIN_PROPERTY = "ma2.api.origin"

    /** Requests and responses are logged when this is Debug or lower. */
    @Volatile
    var logLevel: LogLevel = LogLevel.None

    fun okHttpClient(settings: NetworkClientSettings): OkHttpClient {
        // One value sets all three timeouts; for example, 30 gives 30 seconds each for connecting,
        // reading and writing.
        val timeout = settings.timeoutSeconds.toLong()
        return OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .addInterceptor(originInterceptor)
            .build()
    }

    /** The base URL of a module's backend [host]: its sandbox host or its public one, by [environment]. */
    fun baseUrl(host: String, environment: DevelopmentEnvironment): String = when (environment) {
        // Both sandbox environments share one host, the module host with "-sandbox" appended, and
        // both public environments use the module host unchanged. Staging and production are
        // therefore not told apart here.
        DevelopmentEnvironment.SANDBOX_STAGING,
        DevelopmentEnvironment.SANDBOX_PRODUCTION -> "https://$host-sandbox.example/"
        DevelopmentEnvironment.PUBLIC_STAGING,
        DevelopmentEnvironment.PUBLIC_PRODUCTION -> "https://$host.example/"
    }

    /** Retrofit for [baseUrl] with JSON through [moshi], over [client]. */
    fun retrofit(baseUrl: String, moshi: Moshi, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(client)
        .build()

    /**
     * Sends the request to the origin in [API_ORIGIN_PROPERTY] when it is set, keeping path and
     * query; logs the exchange at debug level.
     */
    private val originInterceptor = Interceptor { chain ->
        var request = chain.request()
        // A property value that does not parse as an HTTP URL is ignored. Only scheme, host and
        // port are taken from it, so an origin without a port uses its scheme's default port, and
        // any path in it is dropped.
        System.getProperty(API_ORIGIN_PROPERTY)?.toHttpUrlOrNull()?.let { origin ->
            val url = request.url.newBuilder()
                .scheme(origin.scheme)
                .host(origin.host)
                .port(origin.port)
                .build()
            request = request.newBuilder().url(url).build()
        }
        // Debug, or any level with a lower priority, turns on the two log lines.
        val debug = logLevel.priority <= LogLevel.Debug.priority
        if (debug) Plank.d("--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        if (debug) Plank.d("<-- ${response.code} ${request.url}")
        response
    }
}
