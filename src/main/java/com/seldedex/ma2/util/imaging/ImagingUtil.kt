/*
 * Builds one Coil image loader lazily and hands the same instance to every caller, using
 * double-checked locking over a volatile field.
 */
package com.seldedex.ma2.util.imaging

import android.content.Context
import coil.ImageLoader
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil

object ImagingUtil {
    private const val IMAGE_TIMEOUT_SECONDS = 30

    @Volatile
    private var imageLoader: ImageLoader? = null

    /**
     * One shared Coil loader for the SDK's screens; it fetches through [NetworkUtil] so image
     * URLs follow the same origin setting as the API calls.
     */
    fun getImageLoader(context: Context): ImageLoader = imageLoader ?: synchronized(this) {
        // Checking again inside the lock means two threads that both pass the first check still
        // build only one loader. Using the application context keeps the loader from holding the
        // caller's activity.
        imageLoader ?: ImageLoader.Builder(context.applicationContext)
            .okHttpClient { NetworkUtil.okHttpClient(NetworkClientSettings(IMAGE_TIMEOUT_SECONDS)) }
            .build()
            .also { imageLoader = it }
    }
}
