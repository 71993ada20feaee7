/*
 * Writes and reads the bundle keys that name a category by id, by alias or by both; the pager
 * fragment and its pages share these keys.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import com.seldedex.ma2.coupon.CouponCategory

/**
 * クーポン一覧 (単一カテゴリー) 画面の遷移パラメーター. カテゴリーは ID かエイリアスで指定する.
 */
object CommonCouponSingleNavParams {
    internal const val KEY_CATEGORY_ID = "coupon_category_id"
    internal const val KEY_CATEGORY_ALIAS = "coupon_category_alias"

    @JvmStatic
    fun createBundle(category: CouponCategory): Bundle = Bundle().apply {
        putInt(KEY_CATEGORY_ID, category.categoryId)
        // The alias key is written only when the category has one, so categoryAlias reads null for
        // a category without one.
        category.categoryAlias?.let { putString(KEY_CATEGORY_ALIAS, it) }
    }

    /**
     * categoryId reads this back through containsKey, because Bundle.getInt gives 0 for a missing
     * key and an id of 0 would otherwise look present.
     */
    @JvmStatic
    fun createBundle(categoryId: Int): Bundle = Bundle().apply { putInt(KEY_CATEGORY_ID, categoryId) }

    @JvmStatic
    fun createBundle(categoryAlias: String): Bundle = Bundle().apply { putString(KEY_CATEGORY_ALIAS, categoryAlias) }

    /** バンドルのカテゴリーID (無ければ null). */
    internal fun categoryId(bundle: Bundle?): Int? =
        bundle?.takeIf { it.containsKey(KEY_CATEGORY_ID) }?.getInt(KEY_CATEGORY_ID)

    /** バンドルのカテゴリーエイリアス (無ければ null). */
    internal fun categoryAlias(bundle: Bundle?): String? = bundle?.getString(KEY_CATEGORY_ALIAS)
}
