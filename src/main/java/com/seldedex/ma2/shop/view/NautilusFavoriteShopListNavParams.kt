/*
 * Builds the empty argument Bundle for the favorite shop list screen.
 */
package com.seldedex.ma2.shop.view

import android.os.Bundle

/**
 * お気に入り店舗一覧画面の引数（現在は項目なし）
 */
object NautilusFavoriteShopListNavParams {
    @JvmStatic
    fun createBundle(): Bundle = Bundle()
}
