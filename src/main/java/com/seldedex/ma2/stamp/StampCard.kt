/*
 * Holds the stamp card models returned by the stamp API: a card with the user's stamp count and
 * its prizes, each prize's images, and the result of a prize exchange. The NautilusZonedDateTime
 * fields are read from JSON strings by the Moshi adapter in StampApiClient.
 */
package com.seldedex.ma2.stamp

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * スタンプカード (利用者の押印状況を含む).
 *
 * [isRepeatLimit] is true once the card has been completed as many times as it allows.
 */
data class StampCard(
    val stampCardId: Int,
    val stampCardTitle: String,
    val stampCardText: String?,
    val headerImageUrl: String?,
    val stampCardCompleteImageUrl: String?,
    val publishStartDateTime: NautilusZonedDateTime,
    val publishEndDateTime: NautilusZonedDateTime?,
    val numberOfStamps: Int,
    val currentNumberOfStamps: Int,
    val isRepeat: Boolean,
    val isRepeatLimit: Boolean,
    val showCheckinButton: Boolean,
    val stampCardPrizeList: List<StampPrizeInfo>
)

/**
 * スタンプカードの特典. [prizeType] is [PRIZE_TYPE_AUTO] or [PRIZE_TYPE_MANUAL];
 * [remainingExchangeCount] is how many times the user can still exchange it.
 */
data class StampPrizeInfo(
    val prizeId: Int?,
    val prizeType: String?,
    val prizeTitle: String?,
    val requiredNumberOfStamps: Int?,
    val remainingExchangeCount: Int?,
    val prizeImageList: List<StampPrizeImage>?
) {
    /**
     * These are the known prizeType values; a null or any other string matches neither constant.
     */
    companion object {
        const val PRIZE_TYPE_AUTO = "auto"
        const val PRIZE_TYPE_MANUAL = "manual"
    }
}

/** 特典画像 (sortNumberの小さい順に表示). */
data class StampPrizeImage(val imageUrl: String?, val sortNumber: Int?)

/** 特典の交換結果 (チェックイン時の自動交換分、または手動交換). */
data class StampPrizeExchangeResult(
    val prizeId: Int?,
    val prizeTitle: String?,
    val prizeType: String?,
    val prizeImageList: List<StampPrizeImage>?
)
