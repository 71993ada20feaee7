// Stand-in for the Amplitude SDK's Identify (user property operations), with the members the
// SDK's NautilusAnalyticsAmplitudePlugin calls; see com.amplitude.android.Amplitude.
package com.amplitude.core.events

class Identify {
    val setProperties = linkedMapOf<String, Any?>()
    val unsetProperties = mutableListOf<String>()

    /**
     * Takes only String values; the SDK's set has overloads for other types.
     */
    fun set(property: String, value: String): Identify {
        setProperties[property] = value
        return this
    }

    fun unset(property: String): Identify {
        unsetProperties += property
        return this
    }
}
