// Stand-in for Firebase Analytics (not on Maven Central; its backend can't be reached here): a
// recording service that keeps and logs the events and user properties it gets. Only the members
// the SDK's AnalyticsFirebasePlugin calls.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    /** Every event logged, in order: name and parameters. */
    val loggedEvents = mutableListOf<Pair<String, Bundle?>>()

    /** The user properties as last set (a null value removes one). */
    val userProperties = linkedMapOf<String, String>()

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        loggedEvents += name to params
        Log.i(TAG, "logEvent $name $params")
    }

    @Synchronized
    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
        Log.i(TAG, "setUserProperty $name=$value")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
