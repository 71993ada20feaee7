/*
 * Turns each event's property map into a Firebase parameter bundle and forwards it, and forwards
 * user properties one key at a time. The Firebase instance is only created on the first send, so
 * the plugin can be built before the application exists.
 */
package com.seldedex.ma2.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.seldedex.ma2.core.NautilusApp

/**
 * Hands analytics events and user properties to Firebase Analytics. Numbers go as numbers,
 * everything else as text; null values are left out.
 */
class AnalyticsFirebasePlugin(override val name: String) : NautilusAnalyticsPlugin {
    /** Made on first use: the plugin is added before the SDK holds the application. */
    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(NautilusApp.application) }

    override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) {
        // A fresh bundle is made for each event. For example, {count=3, ok=true, ids=[1, 2]}
        // becomes count=3L, ok="true" and ids="[1, 2]", because Booleans and lists fall to the
        // text branch.
        val params = Bundle()
        eventProperties.forEach { (key, value) ->
            when (value) {
                // A null entry is skipped, so Firebase never receives that key.
                null -> Unit
                is Int -> params.putLong(key, value.toLong())
                is Long -> params.putLong(key, value)
                is Float -> params.putDouble(key, value.toDouble())
                is Double -> params.putDouble(key, value)
                else -> params.putString(key, value.toString())
            }
        }
        firebaseAnalytics.logEvent(eventName, params)
    }

    override fun sendUserProperty(userProperties: Map<String, String?>) {
        // Each value, null included, is passed on as given; under the plugin contract a null means
        // the property was removed.
        userProperties.forEach { (key, value) -> firebaseAnalytics.setUserProperty(key, value) }
    }
}
