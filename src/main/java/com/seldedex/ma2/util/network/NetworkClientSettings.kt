package com.seldedex.ma2.util.network

/**
 * Settings of one HTTP client: connect, read and write timeouts in seconds.
 */
data class NetworkClientSettings(val timeoutSeconds: Int)
