package com.seldedex.ma2.stamp_rally

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * スタンプラリー (利用者の訪問状況を含む). [requiresLocation]: a check-in must be made at the spot.
 */
data class StampRally(
    val stampRallyId: Int,
    val stampRallyTitle: String,
    val stampRallyText: String?,
    val headerImageUrl: String?,
    val publishStartDateTime: NautilusZonedDateTime,
    val publishEndDateTime: NautilusZonedDateTime?,
    val requiresLocation: Boolean,
    val numberOfSpots: Int,
    val numberOfVisitedSpots: Int,
    val spotList: List<StampRallySpot>,
    val prizeList: List<StampRallyPrize>
)

/** A spot of a rally and whether the user has visited it. */
data class StampRallySpot(
    val spotId: Int,
    val spotName: String,
    val latitude: Double?,
    val longitude: Double?,
    val imageUrl: String?,
    val isVisited: Boolean
)

/** A prize given for visiting [requiredNumberOfSpots] spots; [isAchieved] once the user has. */
data class StampRallyPrize(
    val prizeId: Int,
    val prizeTitle: String?,
    val requiredNumberOfSpots: Int,
    val imageUrl: String?,
    val isAchieved: Boolean
)

/** Outcome of a check-in: the visited spot and the prizes this visit achieved. */
data class StampRallyCheckInResult(
    val spot: StampRallySpot,
    val achievedPrizeList: List<StampRallyPrize>
)
