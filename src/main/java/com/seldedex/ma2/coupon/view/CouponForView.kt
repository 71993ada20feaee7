/*
 * Wraps a Coupon and copies its fields into view-ready properties once, at construction, turning
 * date-time objects into their dateTimeString text and the barcode URL into a string.
 * couponViewType is likewise decided once from the barcode, sheet, use type and use-time values.
 * couponState is a getter instead, so it is worked out again against the current time on every
 * read. flagFavorite is the only mutable property, and original hands back a copy of the wrapped
 * coupon with isFavorited replaced by it, so a favorite toggled here travels back through that
 * copy rather than changing the wrapped instance.
 */
package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.coupon.Coupon
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.NautilusCoupon

/**
 * クーポンリスト表示用のViewModelクラス.
 *
 * @property _original コンストラクタに与えるクーポン情報
 */
@Deprecated(message = "外部IF として定義されているCoupon を利用してください")
data class CouponForView(
    private val _original: Coupon
) {
    /**
     * 共通仕様として定義する クーポン画像 の情報リスト 一覧表示用.
     *
     * 表示順序は、共通仕様としての指定順で設定される。
     */
    val couponImageList: List<CouponImageForView>? = _original.couponImages?.map { CouponImageForView(it) }

    /**
     * クーポンタイトル テキスト.
     */
    val couponImageText: String? = _original.couponTitle

    /**
     * 利用条件/注意事項 テキスト.
     */
    val noticeText: String? = _original.noticeText

    /**
     * 利用数.
     */
    val useLimit: Int? = _original.useLimit

    /**
     * クーポンID.
     */
    val couponId: Int = _original.couponId

    /**
     * クーポンコード.
     */
    val couponCode: String? = _original.couponCode

    /**
     * クーポンタイプ.
     */
    val couponType: CouponType? = _original.couponType

    /**
     * 公開開始日時 テキスト.
     */
    val releaseDatetime: String = _original.publishStartDateTime.dateTimeString

    /**
     * 公開終了日時 テキスト.
     */
    val closeDatetime: String? = _original.publishEndDateTime?.dateTimeString

    /**
     * ソート順.
     */
    val sortNo: Int? = _original.sortNumber

    /**
     * クーポン使用日時.
     */
    val useDatetime: String? = _original.couponUseDateTime?.dateTimeString

    /**
     * 最大枚数.
     */
    val maxSheet: Int? = _original.maxSheet

    /**
     * 交換番号.
     */
    val exchangeId: Int? = _original.exchangeId

    /**
     * 共通仕様として定義するクーポン文言.
     */
    val couponText: String? = _original.couponText

    /**
     * バーコードテキスト.
     */
    val barcode: String? = _original.barcodeText

    /**
     * バーコード画像URL.
     */
    val barcodeImagePath: String? = _original.barcodeImageUrl?.toString()

    /**
     * 利用開始日時 テキスト
     */
    val useStartDatetime: String? = _original.useStartDateTime?.dateTimeString

    /**
     * 利用終了日時 テキスト
     */
    val useEndDatetime: String? = _original.useEndDateTime?.dateTimeString

    /**
     * 利用終了日時 テキスト
     */
    val useEndDatetimeText: String? = _original.useEndDateTime?.dateTimeString

    /**
     * 利用タイプ.
     */
    val useType: Int? = _original.useType?.typeValue

    /**
     * 利用後有効終了日時 テキスト
     */
    val validEndDatetime: String? =
        NautilusCoupon.calculateUsedCouponValidEndDate(_original)?.dateTimeString

    // region 表示用の独自属性
    /**
     * クーポン表示タイプ.
     */
    val couponViewType: CouponViewType? =
        CouponViewType.decideCouponViewType(
            _original.barcodeText,
            _original.barcodeImageUrl?.toString(),
            _original.maxSheet,
            _original.useType?.typeValue,
            _original.couponUseDateTime?.dateTimeString
        )

    /**
     * お気に入りフラグ.
     */
    var flagFavorite: Boolean? = _original.isFavorited

    /**
     * 検索クーポン絞り込みワード.
     */
    val searchWord: String? = _original.searchWord

    /**
     * カテゴリIDリスト.
     */
    val categoryIds: List<Int>? = _original.categoryIds

    /**
     * 共通仕様として定義するオリジナルデータ構造体.
     */
    val original: Coupon get() {
        // 別オブジェクトとしてコピー
        return _original.copy(isFavorited = flagFavorite)
    }

    /**
     * クーポン状態.
     */
    val couponState: CouponStateForView get() {
        // The coupon's use time is passed as the validStartDatetime argument, so a coupon that has
        // a use time is judged by the used branches (USED or USED_LIMITED) before its expiry or
        // stock is looked at. The valid end date is calculated again on each read, together with
        // the module's default use-limit settings.
        return CouponStateForView.decideCouponState(
            _original.useStartDateTime?.dateTimeString,
            _original.useEndDateTime?.dateTimeString,
            _original.couponUseDateTime?.dateTimeString,
            NautilusCoupon.calculateUsedCouponValidEndDate(_original)?.dateTimeString,
            _original.maxSheet,
            _original.useCount,
            NautilusCoupon.config.defaultUseLimitType,
            NautilusCoupon.config.defaultFixedPeriodUseLimit
        )
    }
}
