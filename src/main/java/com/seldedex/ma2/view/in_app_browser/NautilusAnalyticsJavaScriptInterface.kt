/*
 * Exposes a sendEvent method to page JavaScript. The method parses the page's property JSON into a
 * map, wraps it with the event name in a private event type and hands it to NautilusAnalytics.
 * That type's buildEventProperties override adds the page's properties after the shared ones.
 */
package com.seldedex.ma2.view.in_app_browser

import android.content.Context
import android.webkit.JavascriptInterface
import com.seldedex.ma2.analytics.EventDateTime
import com.seldedex.ma2.analytics.Latitude
import com.seldedex.ma2.analytics.Longitude
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsEvent
import com.seldedex.ma2.analytics.PreviousEvent
import com.seldedex.ma2.analytics.SegmentId
import com.seldedex.ma2.analytics.SessionId
import com.seldedex.ma2.tools.logging.Plank
import org.json.JSONObject

/**
 * Lets pages in the in-app browser send analytics events: `window.<interfaceName>.sendEvent(name, json)`
 * sends an event [name] with the properties of the JSON object [json] (may be empty).
 */
class NautilusAnalyticsJavaScriptInterface(
    context: Context,
    val interfaceName: String
) {
    @JavascriptInterface
    fun sendEvent(eventName: String, propertiesJson: String?) {
        val properties = mutableMapOf<String, Any>()
        try {
            // For example, {"a":1,"b":null} yields only a=1; JSON nulls are skipped, and blank
            // input yields no properties.
            if (!propertiesJson.isNullOrBlank()) {
                val json = JSONObject(propertiesJson)
                json.keys().forEach { key -> json.opt(key)?.takeIf { it != JSONObject.NULL }?.let { properties[key] = it } }
            }
        } catch (e: Exception) {
            // A parse failure is logged, but the event is still sent with whatever properties were
            // collected before the failure.
            Plank.w("web page event $eventName: properties are not a JSON object", e)
        }
        NautilusAnalytics.sendEvent(WebPageEvent(eventName, properties))
    }

    /** An event named by the page, with the page's properties added to the shared ones. */
    private class WebPageEvent(
        override val eventName: String,
        private val pageProperties: Map<String, Any>
    ) : NautilusAnalyticsEvent() {
        override fun buildEventProperties(
            previousEvent: PreviousEvent,
            latitude: Latitude,
            longitude: Longitude,
            sessionId: SessionId,
            eventDateTime: EventDateTime,
            segmentId: SegmentId
        ) {
            super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
            // Put after the shared properties built by super, so the page's entries are added on
            // top of them.
            _eventProperties.putAll(pageProperties)
        }
    }
}
