/*
 * Decides what the detail screen presents for a coupon. decideCouponViewType checks the barcode
 * image first, then the barcode text, then the use type and the sheet limit.
 */
package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.coupon.CouponUseType

/**
 * クーポン表示タイプ: 詳細画面で何を見せるか.
 */
enum class CouponViewType {
    /** バーコード画像を提示する */
    BARCODE_IMAGE,

    /** バーコード(テキスト)を提示する */
    BARCODE,

    /** 利用ボタンで利用する */
    USE_BUTTON,

    /** 画面を提示するだけ */
    PRESENT;

    companion object {
        /**
         * 表示タイプを決める. バーコード画像、バーコードの順に優先し、無ければ利用タイプが「利用」か
         * 枚数制限があるものは利用ボタン、それ以外は提示のみ. 利用タイプが不明なら null.
         * 利用済みでも表示タイプは変わらない (状態は [CouponStateForView] が表す).
         */
        @Suppress("UNUSED_PARAMETER")
        fun decideCouponViewType(
            barcode: String?,
            barcodeImagePath: String?,
            maxSheet: Int?,
            useType: Int?,
            useDatetime: String?
        ): CouponViewType? = when {
            !barcodeImagePath.isNullOrEmpty() -> BARCODE_IMAGE
            !barcode.isNullOrEmpty() -> BARCODE
            // A null useType gives null even when maxSheet is positive, because this branch comes
            // first.
            useType == null -> null
            // A null maxSheet counts as 0. E.g. no barcodes, a non-USE type and maxSheet 3 give
            // USE_BUTTON, while maxSheet 0 gives PRESENT.
            useType == CouponUseType.USE.typeValue || (maxSheet ?: 0) > 0 -> USE_BUTTON
            else -> PRESENT
        }
    }
}
