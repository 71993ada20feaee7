/*
 * Lists the display states of a coupon and picks the one that applies from its text date-times,
 * sheet counts and the use-limit settings. decideCouponState checks in a fixed order: no use start
 * or a start still ahead gives BEFORE, then a recorded use gives USED or USED_LIMITED, then a
 * passed use end gives LIMITED, then an exhausted stock gives SOLD_OUT, and anything else gives
 * AVAILABLE. HEADER is never returned by decideCouponState. The current time comes from server
 * time when it can be read, and from the device clock otherwise.
 */
package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.coupon.config.UseLimitType
import com.seldedex.ma2.server_time.NautilusServerTime

/**
 * クーポン状態.
 *
 */
enum class CouponStateForView {
    HEADER,
    AVAILABLE,
    USED,
    USED_LIMITED,
    BEFORE,
    LIMITED,
    SOLD_OUT;

    companion object {
        /**
         * 固定期間指定の利用後有効期限の値の即時失効を判断するための与えられる値.
         */
        private const val FIXED_PERIOD_USE_LIMIT_IMMEDIATE_EXPIRATION_SECONDS = 0

        /**
         * 利用後有効期限が固定期間指定かつ即時失効設定のとき即時失効とみなす.
         */
        private fun isImmediateExpiration(
            useLimitType: UseLimitType,
            fixedPeriodUseLimit: Int
        ): Boolean {
            // True only when both conditions hold: FIXED_PERIOD with 0 seconds gives true, while
            // FIXED_PERIOD with 3600 or any other type gives false.
            return (useLimitType == UseLimitType.FIXED_PERIOD
                    && fixedPeriodUseLimit == FIXED_PERIOD_USE_LIMIT_IMMEDIATE_EXPIRATION_SECONDS)
        }

        /**
         * クーポン状態を判定しenum値を返す.
         *
         * @param useStartDatetime 使用開始日時
         * @param useEndDatetime 使用終了日時
         * @param validStartDatetime 有効開始日時
         * @param validEndDatetime 有効終了日時
         * @param maxSheet 最大枚数
         * @param useCount 使用回数
         * @param defaultUseLimitType 利用後有効期限を算出するための利用後有効期限種別
         * @param defaultFixedPeriodUseLimit 利用後有効期限種別で「指定期間」を選択した場合に使う秒数
         * @return クーポン状態
         */
        internal fun decideCouponState(
            useStartDatetime: String?,
            useEndDatetime: String?,
            validStartDatetime: String?,
            validEndDatetime: String?,
            maxSheet: Int?,
            useCount: Int?,
            defaultUseLimitType: UseLimitType,
            defaultFixedPeriodUseLimit: Int
        ): CouponStateForView {
            if (useStartDatetime != null) {
                var now: String
                try {
                    // Server time is preferred; a null result, or any Throwable from reading it,
                    // falls back to the device clock.
                    now = NautilusServerTime.now()?.dateTimeString ?: DatetimeUtil.now()
                } catch (ignored: Throwable) {
                    now = DatetimeUtil.now()
                }
                // Order matters: a used coupon whose use end has passed still shows USED or
                // USED_LIMITED, never LIMITED. SOLD_OUT needs maxSheet in 1..useCount. With
                // maxSheet 3, useCount 3 gives SOLD_OUT and useCount 2 gives AVAILABLE. A maxSheet
                // of 0 never matches, so it acts as no limit.
                return if (DatetimeUtil.isBefore(now, useStartDatetime)) {
                    BEFORE
                } else if (validStartDatetime != null) {
                    if (validEndDatetime != null) {
                        if (isImmediateExpiration(
                                defaultUseLimitType,
                                defaultFixedPeriodUseLimit
                            )
                        ) {
                            // useLimitTypeがFIXED_PERIODかつleastSecondが0秒(即時失効)の場合、一度使用したら失効となる
                            USED_LIMITED
                        } else if (DatetimeUtil.isBefore(now, validEndDatetime)) {
                            // 有効期限が現在日時より後の場合、使用中(使用可能)状態とする
                            USED
                        } else {
                            // 有効期限が現在日時より前の場合、使用済み状態とする
                            USED_LIMITED
                        }
                    } else {
                        // 有効終了日時が未設定の場合、使用済みクーポンとして使用済み状態とする
                        USED_LIMITED
                    }
                } else if (useEndDatetime != null && DatetimeUtil.isAfter(now, useEndDatetime)) {
                    // 利用終了日時が現在日時より前の場合、期間後クーポンとして使用可能数が残っているか否かに関わらず期限切れ状態とする
                    LIMITED
                } else if (maxSheet != null && useCount != null && maxSheet in 1..useCount) {
                    // 使用済みでも期間後でも無くて使用回数が使用可能枚数以上の場合、在庫切れクーポンとして在庫切れ状態とする
                    SOLD_OUT
                } else {
                    // 発行済み、使用済み期間中、期間後、いずれの状態にも該当しない場合、使用可能クーポンとして利用可状態とする
                    AVAILABLE
                }

            }
            // Without a use start date the coupon shows as BEFORE, whatever its other fields say.
            return BEFORE
        }
    }
}
