package com.seldedex.ma2.core

/**
 * Told once how NautilusApp.initialize ended, on the main thread.
 */
interface NautilusGlobalEventListener {
    fun onNautilusInitialized()

    /**
     * [throwable] is a [NautilusIllegalStateException] when the backend says the app is not
     * active, a [NautilusCryptoException] when the SDK's stored data can't be read back, else the
     * failure of the config or identify call.
     */
    fun onNautilusInitializeFailed(throwable: Throwable)
}
