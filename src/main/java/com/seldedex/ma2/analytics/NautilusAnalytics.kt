/*
 * Keeps the list of plugins and sends each event and each batch of user-property changes to all of
 * them. Every entry point is synchronized on one lock, so plugin changes, session changes and
 * sends never interleave. Before an event goes out, six shared properties are filled in for it.
 * User-property changes are buffered and leave only on an explicit sendUserProperty call.
 */
package com.seldedex.ma2.analytics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.tools.logging.Plank
import java.util.UUID

/**
 * Sends analytics events and user properties to every added plugin.
 */
object NautilusAnalytics {
    /**
     * Send order follows this list, and a replaced plugin moves to the end.
     */
    private val plugins = mutableListOf<NautilusAnalyticsPlugin>()

    /** User properties set or removed (null) since the last [sendUserProperty]. */
    private val pendingUserProperties = linkedMapOf<String, String?>()

    private var previousEventName: String? = null

    /**
     * Starts random at process start and is replaced on every MoveAppForeground event.
     */
    private var sessionId = UUID.randomUUID().toString()

    /** Adds [plugin]; one added earlier under the same name is replaced. */
    @Synchronized
    fun addPlugin(plugin: NautilusAnalyticsPlugin) {
        plugins.removeAll { it.name == plugin.name }
        plugins += plugin
    }

    /**
     * Fills the event's shared properties and hands it to every plugin. Coming to the foreground
     * starts a new session. A failing plugin is logged and does not stop the others.
     */
    @Synchronized
    fun sendEvent(event: NautilusAnalyticsEvent) {
        if (event is NautilusBasicAnalyticsEvent.MoveAppForeground) {
            // The id is renewed before the properties are built, so the foreground event itself
            // already carries the new session id.
            sessionId = UUID.randomUUID().toString()
        }
        val location = lastKnownLocation()
        // A failing PID lookup gives a null SegmentId instead of aborting the event.
        event.buildEventProperties(
            PreviousEvent(previousEventName),
            Latitude(location?.latitude),
            Longitude(location?.longitude),
            SessionId(sessionId),
            EventDateTime(DatetimeUtil.now()),
            SegmentId(runCatching { NautilusApp.pid }.getOrNull())
        )
        // This is set after building, so each event carries the name of the event before it, not
        // its own.
        previousEventName = event.eventName
        // The map is copied, so every plugin gets the same snapshot even if the event object is
        // built again later.
        val properties = event.eventProperties.toMap()
        plugins.forEach {
            try {
                it.sendEvent(event.eventName, properties)
            } catch (e: Exception) {
                Plank.e("analytics plugin ${it.name} failed to send ${event.eventName}", e)
            }
        }
    }

    @Synchronized
    fun setUserProperty(key: String, value: String) {
        pendingUserProperties[key] = value
    }

    @Synchronized
    fun removeUserProperty(key: String) {
        // A removal is kept as a null entry so plugins can unset the key. For example, setting "a"
        // and then removing it before a send hands out {a=null}.
        pendingUserProperties[key] = null
    }

    /** Hands the properties set or removed since the last call to every plugin. */
    @Synchronized
    fun sendUserProperty() {
        if (pendingUserProperties.isEmpty()) return
        val properties = pendingUserProperties.toMap()
        // The buffer is cleared before the plugins run, so each change is handed out once,
        // whatever the plugins do.
        pendingUserProperties.clear()
        plugins.forEach {
            try {
                it.sendUserProperty(properties)
            } catch (e: Exception) {
                Plank.e("analytics plugin ${it.name} failed to send user properties", e)
            }
        }
    }

    private fun lastKnownLocation(): Location? = runCatching {
        val context = NautilusApp.application
        // Either precise or approximate permission is enough. Without both, this return leaves the
        // function with null, because runCatching is inline.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only a cached fix is read here. With none cached, the event carries null coordinates.
        manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
    }.getOrNull()
}
