/*
 * Reads the content module's settings from NautilusConfig. Each getter looks up its key on every
 * access and falls back to a fixed default when the value is missing or unreadable, or when any
 * error is thrown.
 */
package com.seldedex.ma2.content.config

import com.seldedex.ma2.config.NautilusConfig

import java.util.Locale

class NautilusContentConfig internal constructor(private val config: NautilusConfig) {
    private enum class Key {
        MA_CONTENT_NETWORK_TIMEOUT_TIME,
        MA_CONTENT_LIST_NUMBER_OF_COUPONS_PER_LOAD,
        MA_CONTENT_LIST_APP_SORT_TYPE;

        /**
         * Config key names are the lowercased enum names, for example
         * "ma_content_network_timeout_time".
         */
        val configValueName: String = name.lowercase(Locale.ROOT)
    }

    companion object {
        private const val DEFAULT_NETWORK_TIMEOUT_TIME = 10
        private const val DEFAULT_LIST_NUMBER_OF_COUPONS_PER_LOAD = 10
        private val DEFAULT_LIST_APP_SORT_TYPE = ListAppSortType.CLASSIC
    }

    /**
     * サーバーに対する要求有効期限時間
     */
    internal val networkTimeoutTime: Int
        get() = try {
            config.getValueForKey(Key.MA_CONTENT_NETWORK_TIMEOUT_TIME.configValueName, DEFAULT_NETWORK_TIMEOUT_TIME).intValue
                ?: DEFAULT_NETWORK_TIMEOUT_TIME
        } catch (e: Throwable) {
            DEFAULT_NETWORK_TIMEOUT_TIME
        }

    /**
     * リストの1回の読み込み件数
     */
    val listNumberOfCouponsPerLoad: Int
        get() = try {
            // Zero and negative counts fall back to 10, and so does a non-numeric value.
            config.getValueForKey(Key.MA_CONTENT_LIST_NUMBER_OF_COUPONS_PER_LOAD.configValueName, DEFAULT_LIST_NUMBER_OF_COUPONS_PER_LOAD).intValue
                ?.takeIf { it > 0 } ?: DEFAULT_LIST_NUMBER_OF_COUPONS_PER_LOAD
        } catch (e: Throwable) {
            DEFAULT_LIST_NUMBER_OF_COUPONS_PER_LOAD
        }

    /**
     * リストのアプリ内ソート種別
     */
    val listAppSortType: ListAppSortType
        get() = try {
            // The default is passed as its name, so a missing key parses back to CLASSIC; any text
            // that parseOrNull rejects also yields CLASSIC.
            config.getValueForKey(Key.MA_CONTENT_LIST_APP_SORT_TYPE.configValueName, DEFAULT_LIST_APP_SORT_TYPE.name).stringValue
                .let { ListAppSortType.parseOrNull(it) } ?: DEFAULT_LIST_APP_SORT_TYPE
        } catch (e: Throwable) {
            DEFAULT_LIST_APP_SORT_TYPE
        }
}
