/*
 * A one-shot flag shared across screens: request sets it, and consume returns it and clears it.
 * After request(), the first consume() returns true and the next returns false.
 */
package com.seldedex.ma2.app

/**
 * Whether the main screen should go back to its top (first) tab when it is next shown: asked for
 * by the launcher screen when the app is opened again while the main screen exists.
 */
object ShowTopPageUtil {
    @Volatile
    private var requested = false

    /** Called at process start: nothing is pending. */
    fun initialize() {
        requested = false
    }

    fun request() {
        requested = true
    }

    /** True once after [request]. */
    fun consume(): Boolean = requested.also { requested = false }
}
