/*
 * Holds one event's name and an ordered property map that is rebuilt on every send. The base class
 * writes the six shared keys, and subclasses append their own after it.
 */
package com.seldedex.ma2.analytics

/**
 * One analytics event: its name and the properties sent with it. [NautilusAnalytics.sendEvent]
 * calls [buildEventProperties] with the shared properties, then hands name and properties to
 * every plugin. Subclasses add their own properties to [_eventProperties] after calling super.
 */
abstract class NautilusAnalyticsEvent {
    abstract val eventName: String

    /**
     * Insertion order is kept, so the shared keys come first and the subclass keys follow.
     */
    @Suppress("PropertyName")
    protected val _eventProperties: MutableMap<String, Any?> = linkedMapOf()

    /** The properties built by the last [buildEventProperties] call. */
    val eventProperties: Map<String, Any?>
        get() = _eventProperties

    /**
     * eventProperties stays empty until this has run once.
     */
    open fun buildEventProperties(
        previousEvent: PreviousEvent,
        latitude: Latitude,
        longitude: Longitude,
        sessionId: SessionId,
        eventDateTime: EventDateTime,
        segmentId: SegmentId
    ) {
        // Clearing first means a reused event object never keeps keys from an earlier build.
        _eventProperties.clear()
        _eventProperties[PreviousEvent.KEY] = previousEvent.value
        _eventProperties[Latitude.KEY] = latitude.value
        _eventProperties[Longitude.KEY] = longitude.value
        _eventProperties[SessionId.KEY] = sessionId.value
        _eventProperties[EventDateTime.KEY] = eventDateTime.value
        _eventProperties[SegmentId.KEY] = segmentId.value
    }
}
