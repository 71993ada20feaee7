/*
 * The priorities equal android.util.Log's constants, VERBOSE 2 through ERROR 6, so Plank hands
 * them straight to Log.println.
 */
package com.seldedex.ma2.tools.logging

/**
 * Lowest level that [Plank] writes; [None] silences it.
 */
enum class LogLevel(val priority: Int) {
    Verbose(2),
    Debug(3),
    Info(4),
    Warn(5),
    Error(6),
    None(Int.MAX_VALUE)
}
