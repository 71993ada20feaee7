/*
 * Wraps each shared event property in its own type, together with the map key it is stored under.
 * Because the six types differ, the arguments of buildEventProperties cannot be swapped without a
 * compile error.
 */
package com.seldedex.ma2.analytics

/** Name of the event sent before this one (null for the first event of the process). */
data class PreviousEvent(val value: String?) {
    companion object {
        /**
         * Changing a KEY changes the property name that every plugin receives.
         */
        const val KEY = "直前のイベント"
    }
}

/** Latitude of the last known location, null when none is known. */
data class Latitude(val value: Double?) {
    companion object {
        const val KEY = "緯度"
    }
}

/** Longitude of the last known location, null when none is known. */
data class Longitude(val value: Double?) {
    companion object {
        const val KEY = "経度"
    }
}

/** Id of the current session; a new one starts each time the app comes to the foreground. */
data class SessionId(val value: String) {
    companion object {
        const val KEY = "セッションID"
    }
}

/** When the event was sent, ISO-8601 with offset. */
data class EventDateTime(val value: String) {
    companion object {
        const val KEY = "イベント発生日時"
    }
}

/** The member's PID, which groups the events of one member; null before it is known. */
data class SegmentId(val value: String?) {
    companion object {
        const val KEY = "セグメントID"
    }
}
