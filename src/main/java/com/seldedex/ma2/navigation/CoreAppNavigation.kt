/*
 * Lists the screens reachable by activity navigation, each paired with a path pattern. A pattern
 * is a fixed prefix, optionally followed by a colon and a placeholder naming the required id.
 */
package com.seldedex.ma2.navigation

/**
 * ActivityNavigationでの遷移に使用可能なURI
 * Activity起動でかつ直接画面に遷移する可能性がある場合はここに定義すること
 */
enum class CoreAppNavigation(val path: String) {
    /**
     * The dollar signs are escaped, so every path holds the literal placeholder text rather than
     * an interpolated value. URL consists of the placeholder alone, with no prefix.
     */
    URL("\${url}"),
    REDIRECTOR("web:\${redirect_key}"),
    COUPON_LIST("common_coupon"),
    /**
     * The four coupon detail entries share the coupon_id placeholder and are told apart only by
     * prefix. For example, "common_coupon:" versus "coupon_store:".
     */
    COUPON_DETAIL("common_coupon:\${coupon_id}"),
    PERSONALIZED_COUPON_DETAIL("individual_coupon:\${coupon_id}"),
    SHOP_COUPON_DETAIL("coupon_store:\${coupon_id}"),
    PRIZE_COUPON_DETAIL("individual_active_coupon:\${coupon_id}"),
    FAVORITE_COUPON_LIST("favorite_coupon"),
    SHOP_SEARCH("shop_search"),
    SHOP_DETAIL("shop_detail:\${shop_id}"),
    FAVORITE_SHOP("shop_favorite"),
    SHOP_LIST("shop_list"),
    CONTENT_LIST("content"),
    COMMON_CONTENT_DETAIL("content:\${content_id}"),
    PERSONALIZED_CONTENT_DETAIL("private_content:\${content_id}"),
    SHOP_CONTENT_DETAIL("favorite_shop_content:\${content_id}"),
    FAVORITE_CONTENT_LIST("favorite_content"),
    NOTIFICATION_LIST("pushbox"),
    LOTTERY_LIST("lottery"),
    LOTTERY_DETAIL("lottery:\${lottery_id}"),
    STAMP_LIST("stamp"),
    STAMP_DETAIL("stamp:\${stamp_id}"),
    OSS_LICENSES("oss_licenses"),
    STAMP_RALLY_LIST("stamp_rally"),
    STAMP_RALLY_DETAIL("stamp_rally:\${stamp_rally_id}"),
    COMMON_CAMPAIGN("common_campaign:\${campaign_id}"),
    ENQUETE("enquete:\${enquete_id}"),
    L_ALERT("lalert:\${push_id}"),
}
