/*
 * Writes and reads the prefecture code list under one Bundle key as an IntArray, serving as both
 * the selector's argument and its result.
 */
package com.seldedex.ma2.shop.view

import android.os.Bundle

/**
 * 都道府県選択画面の引数・結果（選択中の都道府県コード）
 */
object NautilusPrefectureNavParams {
    private const val KEY_SELECTED_PREFECTURE_CODES = "selected_prefecture_codes"

    @JvmStatic
    fun createBundle(selectedPrefectureCodeList: List<Int>): Bundle = Bundle().apply {
        putIntArray(KEY_SELECTED_PREFECTURE_CODES, selectedPrefectureCodeList.toIntArray())
    }

    /**
     * A null bundle or a missing key yields an empty list.
     */
    @JvmStatic
    fun selectedPrefectureCodeList(bundle: Bundle?): List<Int> =
        bundle?.getIntArray(KEY_SELECTED_PREFECTURE_CODES)?.toList() ?: emptyList()
}
