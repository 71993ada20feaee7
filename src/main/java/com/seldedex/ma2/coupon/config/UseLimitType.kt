/*
 * Names the ways a used coupon's in-use display can expire. parseOrNull matches a constant name
 * ignoring case, and gives null for null or unknown text.
 */
package com.seldedex.ma2.coupon.config

/**
 * 利用後有効期限種別: 利用したクーポンがいつまで「使用中」として表示できるか.
 */
enum class UseLimitType {
    /** クーポンの利用終了日時まで */
    USE_END_DATE_TIME,

    /** 利用から指定秒数まで (0 秒は即時失効) */
    FIXED_PERIOD,

    /** 利用した日の終わりまで */
    END_OF_DAY;

    companion object {
        /** 大文字小文字区別せず変換. 存在しない時は null. */
        internal fun parseOrNull(value: String?): UseLimitType? = values().firstOrNull { it.name.equals(value, true) }
    }
}
