/*
 * Writes to logcat under one tag and drops a message when its level's priority is below the
 * configured one. When a throwable is given, its stack trace is appended after a newline.
 */
package com.seldedex.ma2.tools.logging

import android.util.Log

/**
 * The SDK's logger. Messages below [logLevel] are dropped.
 */
object Plank {
    private const val TAG = "Nautilus"

    /**
     * Volatile so that a level set on one thread is seen by logging calls on other threads.
     */
    @Volatile
    var logLevel: LogLevel = LogLevel.Debug

    fun d(msg: String, t: Throwable? = null) = write(LogLevel.Debug, msg, t)

    fun i(msg: String, t: Throwable? = null) = write(LogLevel.Info, msg, t)

    fun w(msg: String, t: Throwable? = null) = write(LogLevel.Warn, msg, t)

    fun e(msg: String, t: Throwable? = null) = write(LogLevel.Error, msg, t)

    fun e(t: Throwable) = write(LogLevel.Error, t.toString(), t)

    /** Developer detail (request failures and the like), written at verbose level. */
    fun dd(msg: String, t: Throwable? = null) = write(LogLevel.Verbose, msg, t)

    /** Developer detail of a failure, written at verbose level. */
    fun de(t: Throwable) = write(LogLevel.Verbose, t.toString(), t)

    private fun write(level: LogLevel, msg: String, t: Throwable?) {
        // E.g. with logLevel Warn (5), d at 3 returns early and e at 6 prints. None's
        // Int.MAX_VALUE drops everything, and dd and de, at Verbose, print only when logLevel is
        // Verbose.
        if (level.priority < logLevel.priority) return
        Log.println(level.priority, TAG, if (t == null) msg else msg + "\n" + Log.getStackTraceString(t))
    }
}
