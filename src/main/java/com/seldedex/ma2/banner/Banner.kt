package com.seldedex.ma2.banner

/**
 * One banner as the server gives it. [linkType] tells which of [linkUrl] and [transParam] a tap
 * uses.
 */
data class Banner(
    val bannerId: Int,
    val title: String? = null,
    val imageUrl: String? = null,
    val linkType: BannerLinkType = BannerLinkType.NONE,
    val linkUrl: String? = null,
    val transParam: String? = null
)

/** What tapping a banner does. */
enum class BannerLinkType {
    /** Opens [Banner.linkUrl] outside the app. */
    EXTERNAL,
    /** [Banner.linkUrl] is handled inside the app. */
    INTERNAL,
    /** [Banner.transParam] is an in-app navigation path. */
    APP,
    /** Nothing happens. */
    NONE
}

/** The web link of a tapped banner. */
data class NautilusBannerWebLink(val linkUrl: String?)

/** The in-app link of a tapped banner. */
data class NautilusBannerAppLink(val transParam: String?)

/** An error answer of the banner server. */
data class BannerApiError(val statusCode: Int?, val errorCode: String?, val errorMessage: String?)
