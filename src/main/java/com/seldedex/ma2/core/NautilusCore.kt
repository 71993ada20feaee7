/*
 * Exposes three read-only values to SDK modules: the log level, the initialization config and the
 * backend app id.
 */
package com.seldedex.ma2.core

import com.seldedex.ma2.tools.logging.LogLevel

/**
 * What SDK modules read from the core (they delegate to NautilusApp).
 */
interface NautilusCore {
    val nautilusLogLevel: LogLevel

    /** The config handed to NautilusApp.initialize. */
    val nautilusConfig: NautilusAppConfig

    /** The app's id on the backend, from the app config key "shop_account_app_id". */
    val shopAccountAppId: String
}
