/*
 * The contract every analytics backend implements. NautilusAnalytics tells plugins apart by name,
 * so two plugins with the same name cannot both be added.
 */
package com.seldedex.ma2.analytics

/**
 * An analytics service that [NautilusAnalytics] hands every event and user property to.
 */
interface NautilusAnalyticsPlugin {
    val name: String

    fun sendEvent(eventName: String, eventProperties: Map<String, Any?>)

    /** Properties changed since the last send; a null value means the property was removed. */
    fun sendUserProperty(userProperties: Map<String, String?>)
}
