/*
 * Routes coupon requests from the module to the backend. Each per-type list getter joins its
 * filters into comma-separated strings and calls fetch, which may answer from an in-memory cache
 * keyed by the whole request and otherwise calls the API client on the IO dispatcher. Server
 * records become public Coupon objects through convert. The API client is built on first use from
 * NautilusApp's config, so NautilusApp must be initialized first. Sorting and used-coupon expiry
 * read the module config.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.api.CouponApiClient
import com.seldedex.ma2.coupon.api.CouponApiClientImpl
import com.seldedex.ma2.coupon.api.CouponData
import com.seldedex.ma2.coupon.api.UseCouponRequest
import com.seldedex.ma2.coupon.config.NautilusCouponConfig
import com.seldedex.ma2.coupon.config.UseLimitType
import com.seldedex.ma2.coupon.view.CouponForView
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.server_time.NautilusServerTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI

/**
 * クーポンモジュール: 設定、画面遷移、クーポンの取得・利用・お気に入り.
 */
object NautilusCoupon {

    private const val NETWORK_TIMEOUT_SECONDS = 10

    /** クーポンモジュールの設定. */
    val config: NautilusCouponConfig by lazy { NautilusCouponConfig(NautilusConfig) }

    /** クーポン画面への遷移. */
    val router: NautilusCouponRouter = NautilusCouponRouter()

    /**
     * The client runs the lambda on each request, so the current PID is sent rather than the one
     * at creation.
     */
    private val apiClient: CouponApiClient by lazy {
        CouponApiClientImpl(NautilusApp.nautilusConfig.apiKey, NautilusApp.nautilusConfig.environment, NETWORK_TIMEOUT_SECONDS) { pid }
    }

    /** useCache=true の取得で返す前回の結果 (要求ごと). */
    private val cache = mutableMapOf<List<Any?>, List<CouponData>>()

    /**
     * Read from NautilusIdentify each time, so a change of member produces new cache keys.
     */
    private val pid: String? get() = NautilusIdentify.pid

    /**
     * Coupon ids are sent as "1,2,3"; a null list sends no filter, and the prize filter is always
     * null for this type.
     */
    internal suspend fun getCommonCouponList(
        offset: Int?, limit: Int?, useCache: Boolean?, couponIdList: List<Int>?, categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?, checkDate: NautilusZonedDateTime
    ): List<CouponData> = fetch(CouponType.COMMON, offset, limit, useCache, couponIdList?.joinToString(","), null, categoryIdList, sortKeys, checkDate)

    internal suspend fun getPrivateCouponList(
        offset: Int?, limit: Int?, useCache: Boolean?, couponIdList: List<Int>?, categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?, checkDate: NautilusZonedDateTime
    ): List<CouponData> = fetch(CouponType.PRIVATE, offset, limit, useCache, couponIdList?.joinToString(","), null, categoryIdList, sortKeys, checkDate)

    internal suspend fun getFavoriteShopCouponList(
        offset: Int?, limit: Int?, useCache: Boolean?, couponIdList: List<Int>?, categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?, checkDate: NautilusZonedDateTime
    ): List<CouponData> = fetch(CouponType.FAVORITE_SHOP, offset, limit, useCache, couponIdList?.joinToString(","), null, categoryIdList, sortKeys, checkDate)

    /** 景品クーポン: [couponIdList] (クーポンIDと交換済ID) で絞り込む. */
    internal suspend fun getPrizeCouponList(
        offset: Int?, limit: Int?, useCache: Boolean?, categoryIdList: List<Int>?,
        sortKeys: List<CouponSortKey>?, checkDate: NautilusZonedDateTime, couponIdList: List<NautilusCouponIdInfo>?
    ): List<CouponData> = fetch(
        CouponType.PRIZE, offset, limit, useCache, null,
        couponIdList?.joinToString(",") { "${it.couponId}:${it.exchangeId ?: ""}" }, categoryIdList, sortKeys, checkDate
    )

    /**
     * With useCache true, an earlier result for an identical request is returned without a network
     * call. Otherwise, including when useCache is null, the server is called and its answer
     * replaces the cached entry.
     */
    private suspend fun fetch(
        type: CouponType, offset: Int?, limit: Int?, useCache: Boolean?, couponIds: String?, prizeIds: String?,
        categoryIdList: List<Int>?, sortKeys: List<CouponSortKey>?, checkDate: NautilusZonedDateTime
    ): List<CouponData> = withContext(Dispatchers.IO) {
        val categoryIds = categoryIdList?.joinToString(",")
        // For example, SORT_NUMBER ascending followed by USE_END_DATE_TIME descending gives
        // "sort_number:asc,use_end_datetime:desc".
        val sort = sortKeys?.joinToString(",") { it.queryValue }
        // Lists compare element by element, so requests with equal type, PID, paging, filters and
        // sort share one entry. A prize filter arrives already joined, e.g. "10:7,11:" for coupon
        // 10 with exchange id 7 and coupon 11 without one.
        val key = listOf(type, pid, offset, limit, couponIds, prizeIds, categoryIds, sort)
        // The map is locked only around each read and write, never across the network call.
        if (useCache == true) synchronized(cache) { cache[key] }?.let { return@withContext it }
        apiClient.getCoupons(type.value, offset, limit, couponIds, prizeIds, categoryIds, sort, checkDate.dateTimeString)
            .coupons.also { synchronized(cache) { cache[key] = it } }
    }

    /** カテゴリー一覧 (表示順). */
    internal suspend fun getCouponCategoryList(): List<CouponCategory> = withContext(Dispatchers.IO) {
        apiClient.getCategories().categories
            .map { CouponCategory(it.categoryId, it.categoryName, it.categoryAlias, it.sortNumber) }
    }

    /** 1件のクーポン (種別 [couponType] の取得元から). 見つからなければ null. */
    internal suspend fun getCoupon(couponId: Int, couponType: CouponType, exchangeId: Int?): Coupon? {
        val now = NautilusServerTime.now()
        val ids = listOf(couponId)
        // The cache is bypassed and only this coupon is requested; PRIZE filters by the pair of id
        // and exchange id instead of a plain id.
        val list = when (couponType) {
            CouponType.COMMON -> getCommonCouponList(null, null, false, ids, null, null, now)
            CouponType.PRIVATE -> getPrivateCouponList(null, null, false, ids, null, null, now)
            CouponType.FAVORITE_SHOP -> getFavoriteShopCouponList(null, null, false, ids, null, null, now)
            CouponType.PRIZE -> getPrizeCouponList(null, null, false, null, null, now, listOf(NautilusCouponIdInfo(couponId, exchangeId)))
        }
        // The first record that converts wins, so an empty or wholly unconvertible list gives
        // null.
        return list.firstNotNullOfOrNull { convert(it) }
    }

    /** クーポンを利用する. サーバーが利用を記録し、利用後のクーポンを返す. */
    internal suspend fun useCoupon(couponId: Int, couponType: CouponType, exchangeId: Int?): Coupon? = withContext(Dispatchers.IO) {
        // A returned coupon that lacks an id or a readable publish start yields null.
        convert(apiClient.useCoupon(couponId, UseCouponRequest(couponType.value, exchangeId)).coupon)
    }

    /** お気に入りクーポン一覧. */
    internal suspend fun getFavoriteCouponList(): List<Coupon> = withContext(Dispatchers.IO) {
        // Records that fail conversion are dropped instead of failing the whole list.
        apiClient.getFavorites(NautilusServerTime.now().dateTimeString).coupons.mapNotNull { convert(it) }
    }

    /** お気に入り登録/解除. 登録後の状態を返す. */
    internal suspend fun setFavorite(couponId: Int, favorite: Boolean): Boolean = withContext(Dispatchers.IO) {
        (if (favorite) apiClient.addFavorite(couponId) else apiClient.removeFavorite(couponId)).isFavorited
    }

    /**
     * サーバーのクーポンを [Coupon] に変換する. ID か公開開始日時が無い(読めない)ものは null.
     */
    internal fun convert(nautilusCoupon: CouponData): Coupon? {
        val couponId = nautilusCoupon.couponId ?: return null
        // The publish start must be present and parse with an offset; a date-only or offset-less
        // string drops the whole coupon.
        val publishStart = nautilusCoupon.publishStartDatetime?.let { NautilusZonedDateTime(it) }
            ?.takeIf { it.zonedDateTime != null } ?: return null
        // Other dates that are missing or unreadable become null fields without dropping the
        // coupon.
        fun date(value: String?) = value?.let { NautilusZonedDateTime(it) }?.takeIf { it.zonedDateTime != null }
        return with(nautilusCoupon) {
            // Images are ordered by displayOrder with unordered ones last, an unparsable barcode
            // URL becomes null, and unknown type or use codes become null enums.
            Coupon(
                couponId = couponId,
                couponType = CouponType.of(couponType),
                couponTitle = title,
                couponText = text,
                noticeText = noticeText,
                couponImages = images?.sortedBy { it.displayOrder ?: Int.MAX_VALUE }?.map { CouponImage(it.imageUrl, it.displayOrder) },
                couponCode = couponCode,
                publishStartDateTime = publishStart,
                publishEndDateTime = date(publishEndDatetime),
                useStartDateTime = date(useStartDatetime),
                useEndDateTime = date(useEndDatetime),
                couponUseDateTime = date(useDatetime),
                sortNumber = sortNumber,
                useLimit = useLimit,
                maxSheet = maxSheet,
                useCount = useCount,
                exchangeId = exchangeId,
                barcodeText = barcodeText,
                barcodeImageUrl = barcodeImageUrl?.let { runCatching { URI(it) }.getOrNull() },
                useType = CouponUseType.of(useType),
                isFavorited = isFavorited,
                searchWord = searchWord,
                categoryIds = categoryIds
            )
        }
    }

    /**
     * 従来の並び順 (CLASSIC): [sortKey] の値順 (値が無いものは末尾)、同順位は couponId の降順.
     */
    internal fun sorted(list: List<CouponForView>, sortKey: CouponSortKey): List<CouponForView> {
        // Every key yields a string so that one comparator serves all of them; dates are compared
        // as text, not as instants.
        val selector: (CouponForView) -> String? = when (sortKey.keyName) {
            CouponSortKey.KeyName.PUBLISH_START_DATE_TIME -> { it -> it.releaseDatetime }
            CouponSortKey.KeyName.PUBLISH_END_DATE_TIME -> { it -> it.closeDatetime }
            CouponSortKey.KeyName.USE_START_DATE_TIME -> { it -> it.useStartDatetime }
            CouponSortKey.KeyName.USE_END_DATE_TIME -> { it -> it.useEndDatetime }
            // Zero-padding to 11 digits makes text order match numeric order, e.g. 7 gives
            // "00000000007", which sorts before 12's "00000000012"; zero or negative numbers count
            // as missing.
            CouponSortKey.KeyName.SORT_NUMBER -> { it -> it.sortNo?.takeIf { n -> n > 0 }?.let { n -> "%011d".format(n) } }
        }
        val order = if (sortKey.order == CouponSortKey.Order.ASCENDING) naturalOrder<String>() else reverseOrder()
        // nullsLast wraps the chosen direction, so missing values stay last even when descending;
        // ties, including two missing values, put the higher couponId first.
        return list.sortedWith(compareBy(nullsLast(order), selector).thenByDescending { it.couponId })
    }

    /**
     * 利用済みクーポンの利用後有効終了日時. 未利用なら null.
     */
    internal fun calculateUsedCouponValidEndDate(coupon: Coupon): NautilusZonedDateTime? {
        // Unused coupons, and coupons whose use time can't be parsed, give null.
        val used = coupon.couponUseDateTime?.zonedDateTime ?: return null
        return when (config.defaultUseLimitType) {
            UseLimitType.USE_END_DATE_TIME -> coupon.useEndDateTime
            // For example, a coupon used at 10:00:00 with the default 600 seconds ends at
            // 10:10:00.
            UseLimitType.FIXED_PERIOD -> NautilusZonedDateTime(used.plusSeconds(config.defaultFixedPeriodUseLimit.toLong()))
            // Gives the last second of the use date in the use time's zone, so any use on a given
            // day ends at 23:59:59 that day.
            UseLimitType.END_OF_DAY -> NautilusZonedDateTime(used.toLocalDate().plusDays(1).atStartOfDay(used.zone).minusSeconds(1))
        }
    }
}
