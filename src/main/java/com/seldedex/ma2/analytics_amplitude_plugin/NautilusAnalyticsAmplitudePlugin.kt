/*
 * Forwards events to Amplitude's track call and groups each batch of user-property changes into
 * one Identify call. The Amplitude client is built lazily on first use, and session replay is
 * added only when requested.
 */
package com.seldedex.ma2.analytics_amplitude_plugin

import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.amplitude.android.plugins.SessionReplayPlugin
import com.amplitude.core.events.Identify
import com.seldedex.ma2.analytics.NautilusAnalyticsPlugin
import com.seldedex.ma2.core.NautilusApp

/**
 * Hands analytics events and user properties to Amplitude under [apiKey]; with
 * [sessionReplayEnabled] the session replay plugin is added too.
 */
class NautilusAnalyticsAmplitudePlugin(
    private val apiKey: String,
    private val sessionReplayEnabled: Boolean = false
) : NautilusAnalyticsPlugin {
    /**
     * The name is fixed, so adding a second instance through NautilusAnalytics replaces the first
     * one.
     */
    override val name: String = "NautilusAnalyticsAmplitudePlugin"

    /** Made on first use: the plugin is added before the SDK holds the application. */
    private val amplitude by lazy {
        Amplitude(Configuration(apiKey, NautilusApp.application)).apply {
            if (sessionReplayEnabled) add(SessionReplayPlugin())
        }
    }

    override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) {
        amplitude.track(eventName, eventProperties)
    }

    override fun sendUserProperty(userProperties: Map<String, String?>) {
        val identify = Identify()
        // A null value unsets the key and any other value sets it. For example, {plan=gold,
        // city=null} sets plan and unsets city in a single identify.
        userProperties.forEach { (key, value) ->
            if (value == null) identify.unset(key) else identify.set(key, value)
        }
        amplitude.identify(identify)
    }
}
