/*
 * Builds the coupon view list by running four coupon fetches at once (common, private,
 * favorite-shop and prize) with the same paging, filter and sort arguments. It then merges,
 * converts and re-sorts the results locally. The configured ListAppSortType decides two things:
 * whether a SORT_NUMBER key is put first for the fetches, and how the merged list is sorted.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.config.ListAppSortType
import com.seldedex.ma2.coupon.util.SortIdDescFinallyUtil
import com.seldedex.ma2.coupon.util.SortNoPrimaryUtil
import com.seldedex.ma2.coupon.view.CouponForView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.couponForViewListBlock(
	sortKeys: List<CouponSortKey>?,
	offset: Int?,
	limit: Int?,
	useCache: Boolean?,
	couponIdList: List<Int>?,
	categoryIdList: List<Int>?,
	checkDatetime: NautilusZonedDateTime,
	prizeCouponIdList: List<NautilusCouponIdInfo>?
): List<CouponForView> {

	// A null sortKeys stays null, so the fetches get no sort keys and the result is not re-sorted.
	val sortKeysWithPrimary: List<CouponSortKey>? =
		if (sortKeys == null) null
		else {
			// NOTE: sorted left is most priority
			mutableListOf<CouponSortKey>().apply {
				if (sortKeys.any { it.keyName == CouponSortKey.KeyName.SORT_NUMBER } == false) {
					// For example, [X] becomes [SORT_NUMBER ascending, X] in SORT_NO_PRIMARY mode;
					// a caller list that already has SORT_NUMBER is kept as given.
					if (NautilusCoupon.config.listAppSortType == ListAppSortType.SORT_NO_PRIMARY) {
						add(CouponSortKey(keyName = CouponSortKey.KeyName.SORT_NUMBER, order = CouponSortKey.Order.ASCENDING))
					}
				}
				addAll(sortKeys)
			}
		}

	// The prize fetch takes prizeCouponIdList instead of couponIdList. Offset and limit go to each
	// source separately, so the merged list can hold up to four pages.
	val fetches = listOfNotNull(
		async {
			// 全顧客取得
			NautilusCoupon.getCommonCouponList(
				offset = offset,
				limit = limit,
				useCache = useCache,
				couponIdList = couponIdList,
				categoryIdList = categoryIdList,
				sortKeys = sortKeysWithPrimary,
				checkDate = checkDatetime
			)
		},
		async {
			// 個別顧客取得
			NautilusCoupon.getPrivateCouponList(
				offset = offset,
				limit = limit,
				useCache = useCache,
				couponIdList = couponIdList,
				categoryIdList = categoryIdList,
				sortKeys = sortKeysWithPrimary,
				checkDate = checkDatetime
			)
		},
		async {
			NautilusCoupon.getFavoriteShopCouponList(
				offset = offset,
				limit = limit,
				useCache = useCache,
				couponIdList = couponIdList,
				categoryIdList = categoryIdList,
				sortKeys = sortKeysWithPrimary,
				checkDate = checkDatetime
			)
		},
		async {
			NautilusCoupon.getPrizeCouponList(
				offset = offset,
				limit = limit,
				useCache = useCache,
				categoryIdList = categoryIdList,
				sortKeys = sortKeysWithPrimary,
				checkDate = checkDatetime,
				couponIdList = prizeCouponIdList
			)
		}
	)

	// Results are joined in the order common, private, favorite and prize, and duplicates are not
	// removed.
	val responses = fetches.awaitAll().flatten()
	// Coupons for which convert returns null are dropped.
	val coupons = responses.mapNotNull { NautilusCoupon.convert(nautilusCoupon = it) }

	// 1st Sort Key が nullじゃない場合のみ sort を適用
	return sortKeys?.firstOrNull()?.let { sortKey ->
		when(NautilusCoupon.config.listAppSortType) {
			// Only the caller's first key is used here, never the added SORT_NUMBER; an empty list
			// keeps the merged order.
			ListAppSortType.CLASSIC -> NautilusCoupon.sorted(coupons.map { CouponForView(it) }, sortKey)
			ListAppSortType.ID_DESC_FINALLY -> SortIdDescFinallyUtil.sort(coupons, sortKey).map { CouponForView(it) }
			ListAppSortType.SORT_NO_PRIMARY -> SortNoPrimaryUtil.sort(coupons, sortKey).map { CouponForView(it) }
		}
	} ?: coupons.map { CouponForView(it) }
}
