package com.seldedex.ma2.identify.config

import com.seldedex.ma2.config.NautilusConfig

import java.util.Locale

class NautilusIdentifyConfig internal constructor(private val config: NautilusConfig) {
    private enum class Key {
        MA_IDENTIFY_NETWORK_TIMEOUT_TIME,
        MA_IDENTIFY_CHECK_PID_TIMEOUT_TIME;

        val configValueName: String = name.lowercase(Locale.ROOT)
    }

    companion object {
        private const val DEFAULT_NETWORK_TIMEOUT_TIME = 10
        private const val DEFAULT_CHECK_PID_TIMEOUT_TIME = 5
    }

    /** Timeout in seconds of the identify calls other than CheckPID. */
    internal val networkTimeoutTime: Int
        get() = config.getValueForKey(Key.MA_IDENTIFY_NETWORK_TIMEOUT_TIME.configValueName, DEFAULT_NETWORK_TIMEOUT_TIME).intValue
            ?: DEFAULT_NETWORK_TIMEOUT_TIME

    /** Timeout in seconds of CheckPID. */
    internal val checkPidTimeoutTime: Int
        get() = config.getValueForKey(Key.MA_IDENTIFY_CHECK_PID_TIMEOUT_TIME.configValueName, DEFAULT_CHECK_PID_TIMEOUT_TIME).intValue
            ?: DEFAULT_CHECK_PID_TIMEOUT_TIME
}
