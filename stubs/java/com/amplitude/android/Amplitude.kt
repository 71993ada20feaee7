// Stand-in for the Amplitude Android SDK (its backend can't be reached here): a recording service
// that keeps and logs the events, identify calls and plugins it gets. Only the members the SDK's
// NautilusAnalyticsAmplitudePlugin calls.
package com.amplitude.android

import android.content.Context
import android.util.Log
import com.amplitude.core.events.Identify

class Configuration(val apiKey: String, val context: Context)

class Amplitude(val configuration: Configuration) {
    /** Every event tracked, in order: event type and properties. */
    val trackedEvents = mutableListOf<Pair<String, Map<String, Any?>?>>()

    /** The user properties as they stand after every identify call. */
    val userProperties = linkedMapOf<String, Any?>()

    val plugins = mutableListOf<Any>()

    init {
        instances += this
    }

    @Synchronized
    fun track(eventType: String, eventProperties: Map<String, Any?>? = null) {
        trackedEvents += eventType to eventProperties
        Log.i(TAG, "track $eventType $eventProperties")
    }

    @Synchronized
    fun identify(identify: Identify) {
        userProperties.putAll(identify.setProperties)
        identify.unsetProperties.forEach { userProperties.remove(it) }
        Log.i(TAG, "identify set=${identify.setProperties} unset=${identify.unsetProperties}")
    }

    fun add(plugin: Any): Amplitude {
        plugins += plugin
        Log.i(TAG, "add plugin $plugin")
        return this
    }

    companion object {
        private const val TAG = "Amplitude"

        /** Every instance made in this process, so a test can read what each recorded. */
        val instances = mutableListOf<Amplitude>()
    }
}
