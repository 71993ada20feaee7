/*
 * Reads three coupon settings from the server config on every property access, each under its
 * lowercased key name. Each falls back to a fixed default when the value is missing or unparsable,
 * or when reading throws.
 */
package com.seldedex.ma2.coupon.config

import com.seldedex.ma2.config.NautilusConfig
import java.util.Locale

/**
 * クーポンモジュールの設定値. 値はサーバー設定 ([NautilusConfig]) から読む.
 */
class NautilusCouponConfig internal constructor(private val config: NautilusConfig) {
    private enum class Key {
        COUPON_LIST_APP_SORT_TYPE,
        COUPON_DEFAULT_USE_LIMIT_TYPE,
        COUPON_DEFAULT_FIXED_PERIOD_USE_LIMIT;

        /**
         * For example, COUPON_DEFAULT_USE_LIMIT_TYPE is looked up as
         * "coupon_default_use_limit_type".
         */
        val configValueName: String = name.lowercase(Locale.ROOT)
    }

    companion object {
        private val DEFAULT_LIST_APP_SORT_TYPE = ListAppSortType.CLASSIC
        private val DEFAULT_USE_LIMIT_TYPE = UseLimitType.FIXED_PERIOD
        private const val DEFAULT_FIXED_PERIOD_USE_LIMIT = 600
    }

    /**
     * リスト等のアプリ内ソート種別.
     */
    val listAppSortType: ListAppSortType
        get() = try {
            // The default's name is passed as the fallback, and a string that parseOrNull rejects
            // also gives CLASSIC.
            config.getValueForKey(Key.COUPON_LIST_APP_SORT_TYPE.configValueName, DEFAULT_LIST_APP_SORT_TYPE.name).stringValue
                .let { ListAppSortType.parseOrNull(it) } ?: DEFAULT_LIST_APP_SORT_TYPE
        } catch (e: Throwable) {
            // Catching Throwable means even errors from the config lookup yield the default.
            DEFAULT_LIST_APP_SORT_TYPE
        }

    /**
     * 利用後有効期限を算出するための利用後有効期限種別.
     */
    val defaultUseLimitType: UseLimitType
        get() = try {
            UseLimitType.parseOrNull(
                config.getValueForKey(Key.COUPON_DEFAULT_USE_LIMIT_TYPE.configValueName, DEFAULT_USE_LIMIT_TYPE.name).stringValue
            ) ?: DEFAULT_USE_LIMIT_TYPE
        } catch (e: Throwable) {
            DEFAULT_USE_LIMIT_TYPE
        }

    /**
     * 利用後有効期限種別が FIXED_PERIOD の時の秒数 (0 は即時失効).
     */
    val defaultFixedPeriodUseLimit: Int
        get() = try {
            // A null intValue falls back to 600 seconds, which is ten minutes.
            config.getValueForKey(Key.COUPON_DEFAULT_FIXED_PERIOD_USE_LIMIT.configValueName, DEFAULT_FIXED_PERIOD_USE_LIMIT).intValue
                ?: DEFAULT_FIXED_PERIOD_USE_LIMIT
        } catch (e: Throwable) {
            DEFAULT_FIXED_PERIOD_USE_LIMIT
        }
}
