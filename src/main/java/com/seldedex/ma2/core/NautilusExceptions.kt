package com.seldedex.ma2.core

/** The backend says the app (or a feature) may not be used now. */
class NautilusIllegalStateException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** Data the SDK stored could not be read back (decryption failed). */
class NautilusCryptoException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** A feature can't run because something it needs could not be set up. */
class NautilusUnavailableException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** A feature was used before its module was initialized. */
class NautilusUninitializedException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
