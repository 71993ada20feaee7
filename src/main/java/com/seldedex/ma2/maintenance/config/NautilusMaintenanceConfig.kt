/*
 * Supplies the maintenance module's server request timeout from a NautilusConfig instance. The
 * value is looked up under the lowercased enum key name. The fallback of 10 is used when the
 * lookup yields no int or throws.
 */
package com.seldedex.ma2.maintenance.config

import com.seldedex.ma2.config.NautilusConfig

import java.util.Locale

class NautilusMaintenanceConfig internal constructor(private val config: NautilusConfig) {
    private enum class Key {
        MA_MAINTENANCE_NETWORK_TIMEOUT_TIME;

        val configValueName: String

        init {
            // Locale.ROOT keeps the key "ma_maintenance_network_timeout_time" identical on every
            // device locale, so locale-specific case rules cannot change the lookup string.
            configValueName = this.name.lowercase(Locale.ROOT)
        }
    }

    companion object {
        private const val DEFAULT_MA_MAINTENANCE_NETWORK_TIMEOUT_TIME = 10
    }

    /**
     * サーバーに対する要求有効期限時間
     */
    internal val networkTimeoutTime: Int
        get() = try {
            // The config is queried on every read rather than cached. A null intValue and any
            // thrown Throwable both resolve to the same default of 10.
            config.getValueForKey(key = Key.MA_MAINTENANCE_NETWORK_TIMEOUT_TIME.configValueName, DEFAULT_MA_MAINTENANCE_NETWORK_TIMEOUT_TIME).intValue
                    ?: DEFAULT_MA_MAINTENANCE_NETWORK_TIMEOUT_TIME
        } catch (e: Throwable) {
            DEFAULT_MA_MAINTENANCE_NETWORK_TIMEOUT_TIME
        }

}
