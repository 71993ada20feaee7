/*
 * Drives the carousel from category to screen. Setting a category starts a load on the main scope,
 * the banner list is fetched on the IO dispatcher, and the row of image views is rebuilt back on
 * the main thread. Each load replaces the one before it, so only the latest category's banners are
 * shown. Taps are logged first, then routed by link kind, and web links fall back to an Android
 * view intent when no listener handles them.
 */
package com.seldedex.ma2.banner.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import coil.request.ImageRequest
import com.seldedex.ma2.R
import com.seldedex.ma2.banner.Banner
import com.seldedex.ma2.banner.BannerLinkType
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.NautilusBannerAppLink
import com.seldedex.ma2.banner.NautilusBannerViewActionListener
import com.seldedex.ma2.banner.NautilusBannerViewEventListener
import com.seldedex.ma2.banner.NautilusBannerWebLink
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A horizontally scrolling row of banners loaded from the server for the current category. Each
 * banner shown is logged as a view, each tap as a tap, and a tap goes to the action listener
 * method of its link kind.
 */
class NautilusBannerCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    var bannerEventListener: NautilusBannerViewEventListener? = null

    private var actionListener: NautilusBannerViewActionListener? = null

    private var currentCategory: String? = null

    private val container = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    /**
     * The main dispatcher keeps listener callbacks and view changes on the UI thread;
     * SupervisorJob stops one failed load from cancelling the scope for later loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The running load, kept so that a newer category can cancel it.
     */
    private var loadJob: Job? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(container)
    }

    fun setBannerActionListener(listener: NautilusBannerViewActionListener?) {
        actionListener = listener
    }

    /** Sets the category (null: every category) and loads its banners. */
    fun setCurrentBannerCategory(category: String?) {
        currentCategory = category
        load()
    }

    private fun load() {
        // Cancels any load still running, so a slower answer for an earlier category cannot
        // overwrite the newer category's banners.
        loadJob?.cancel()
        loadJob = scope.launch {
            bannerEventListener?.onStartBannerLoad()
            try {
                val banners = withContext(Dispatchers.IO) {
                    NautilusBanner.apiClient.getBanners(NautilusApp.pid, currentCategory).banners
                }
                show(banners)
                bannerEventListener?.onFinishBannerLoad()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Plank.w("banner load failed", e)
                bannerEventListener?.onFailBannerLoad()
            }
        }
    }

    private fun show(banners: List<Banner>) {
        // Drops the previous banners before adding the new set; an empty list leaves the row
        // empty.
        container.removeAllViews()
        val density = resources.displayMetrics.density
        val imageLoader = ImagingUtil.getImageLoader(context)
        banners.forEach { banner ->
            val imageView = ImageView(context).apply {
                // Sizes are in dp scaled by density: at density 2.0 a banner is 560 × 280 px, with
                // 16 px of margin on each side.
                layoutParams = LinearLayout.LayoutParams((280 * density).toInt(), (140 * density).toInt()).apply {
                    setMargins((8 * density).toInt(), 0, (8 * density).toInt(), 0)
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundResource(R.drawable.ma2_banner_placeholder)
                contentDescription = banner.title
                setOnClickListener { onTapBanner(banner) }
            }
            container.addView(imageView)
            // Without an image URL, the view shows only the placeholder background.
            banner.imageUrl?.let {
                imageLoader.enqueue(ImageRequest.Builder(context).data(it).target(imageView).build())
            }
            // Logged as a view as soon as the banner is added to the row, whether or not it has
            // scrolled into sight.
            NautilusBanner.recordAction(banner.bannerId, "view")
        }
    }

    private fun onTapBanner(banner: Banner) {
        NautilusBanner.recordAction(banner.bannerId, "tap")
        val listener = actionListener
        val webLink = NautilusBannerWebLink(banner.linkUrl)
        when (banner.linkType) {
            BannerLinkType.EXTERNAL ->
                if (listener?.onClickBannerExternalLink(banner, webLink) != true) openUrl(banner.linkUrl)
            BannerLinkType.INTERNAL ->
                if (listener?.onClickBannerInternalLink(banner, webLink) != true) openUrl(banner.linkUrl)
            // App links have no fallback: without a listener, the tap is only logged.
            BannerLinkType.APP -> listener?.onClickBannerInAppLink(banner, NautilusBannerAppLink(banner.transParam))
            BannerLinkType.NONE -> Unit
        }
    }

    /** Opens the URL in whatever app handles it; a link no app can open is logged and dropped. */
    private fun openUrl(url: String?) {
        url ?: return
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the view's context is not an
            // Activity; when no app can handle the link, ActivityNotFoundException is caught by
            // runCatching.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { Plank.w("banner link not opened: $url", it) }
    }
}
