/*
 * Builds intents for the shop screens. The favorite list and prefecture choice are explicit
 * intents to fixed activities, with the nav params copied in as extras. Shop search has no fixed
 * activity. It scans the activities declared in the app's manifest for one that extends
 * `AbstractNautilusShopSearchViewActivity` and returns null when there is none.
 */
package com.seldedex.ma2.shop

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.seldedex.ma2.shop.view.AbstractNautilusShopSearchViewActivity
import com.seldedex.ma2.shop.view.NautilusFavoriteShopActivity
import com.seldedex.ma2.shop.view.NautilusPrefectureActivity

/**
 * 店舗機能の画面への Intent を作る
 */
class NautilusShopRouter internal constructor() {

    /** お気に入り店舗一覧 (NautilusFavoriteShopListNavParams) */
    fun routeFavoriteShopList(context: Context, navParams: Bundle): Intent =
        Intent(context, NautilusFavoriteShopActivity::class.java).putExtras(navParams)

    /** 都道府県選択 (NautilusPrefectureNavParams)。選んだコードは結果の extras で返る */
    fun routeShopSearchPrefecture(context: Context, navParams: Bundle): Intent =
        Intent(context, NautilusPrefectureActivity::class.java).putExtras(navParams)

    /**
     * 店舗検索。アプリのマニフェストにある AbstractNautilusShopSearchViewActivity の具象クラスを開く。
     * navParams に NautilusPrefectureNavParams を渡すとその都道府県で検索する。無ければ null。
     */
    fun routeShopSearch(context: Context, navParams: Bundle = Bundle()): Intent? {
        // `activities` is null when the package declares no activities, which ends in null.
        val activities = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities ?: return null
        // Takes the first match in the manifest's activity order. Classes are loaded without
        // static initialization, and a name that cannot be loaded counts as not matching instead
        // of throwing.
        val name = activities.map { it.name }.firstOrNull {
            runCatching {
                AbstractNautilusShopSearchViewActivity::class.java.isAssignableFrom(Class.forName(it, false, context.classLoader))
            }.getOrDefault(false)
        } ?: return null
        // Targets the found class by name inside the caller's package, with the nav params as
        // extras.
        return Intent().setClassName(context, name).putExtras(navParams)
    }
}
