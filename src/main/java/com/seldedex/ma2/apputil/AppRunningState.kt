/*
 * The launch kinds AppSettings.runningState tells apart by comparing stored and current app
 * versions.
 */
package com.seldedex.ma2.apputil

/** First launch after install, first launch after an update, or any other launch. */
enum class AppRunningState {
    INITIAL_LAUNCH,
    VERSION_UP,
    USUALLY
}
