/*
 * Reports the outcome of initialization through one of two callbacks: success with no data, or
 * failure with its cause.
 */
package com.seldedex.ma2.core

/**
 * Told once how NautilusApp.initialize ended, on the main thread.
 */
interface NautilusGlobalEventListener {
    fun onNautilusInitialized()

    /**
     * [throwable] is a [NautilusIllegalStateException] when the backend says the app is not
     * active or its config or identify call fails, a [NautilusCryptoException] when the SDK's
     * stored data can't be read back.
     */
    fun onNautilusInitializeFailed(throwable: Throwable)
}
