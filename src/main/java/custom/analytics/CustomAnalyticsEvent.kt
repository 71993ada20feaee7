/*
 * Defines the app's own analytics events as a sealed family of NautilusAnalyticsEvent subclasses,
 * each fixing the event name it reports. The two plain events rely entirely on the inherited
 * property building. The four URL events override buildEventProperties to run the base build first
 * and then add the tapped URL as one extra property. Because the class is sealed, a when over
 * these events can be exhaustive.
 */
package custom.analytics

import com.seldedex.ma2.analytics.EventDateTime
import com.seldedex.ma2.analytics.Latitude
import com.seldedex.ma2.analytics.Longitude
import com.seldedex.ma2.analytics.NautilusAnalyticsEvent
import com.seldedex.ma2.analytics.PreviousEvent
import com.seldedex.ma2.analytics.SegmentId
import com.seldedex.ma2.analytics.SessionId

/**
 * 独自カスタムイベントをまとめたクラス
 */
sealed class CustomAnalyticsEvent : NautilusAnalyticsEvent() {

    /**
     * トップ画面を表示時に送信
     */
    class ShowTopPage : CustomAnalyticsEvent() {
        override val eventName = "show top page"
    }

    /**
     * インフォメーションタップ時に送信
     */
    class TapInformation : CustomAnalyticsEvent() {
        override val eventName = "tap Information"
    }

    /**
     * 「Find travel destination」タップ時にタップしたURLと共に送信
     */
    class TapFindTravelDestination(private val url: String) : CustomAnalyticsEvent() {
        /**
         * The url is private and is read only when properties are built.
         */
        override val eventName = "tap Find travel destination"

        override fun buildEventProperties(
            previousEvent: PreviousEvent,
            latitude: Latitude,
            longitude: Longitude,
            sessionId: SessionId,
            eventDateTime: EventDateTime,
            segmentId: SegmentId
        ) {
            // Calling super first lets the base fill _eventProperties before the URL is added. The
            // entry is therefore written last and would win if the base used the same key.
            super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
            // The url given at construction is stored as is, with no check for empty text.
            _eventProperties["遷移先"] = url
        }
    }

    /**
     * 「Visit reservation」タップ時にタップしたURLと共に送信
     */
    class TapVisitReservation(private val url: String) : CustomAnalyticsEvent() {
        override val eventName = "tap Visit reservation"

        override fun buildEventProperties(
            previousEvent: PreviousEvent,
            latitude: Latitude,
            longitude: Longitude,
            sessionId: SessionId,
            eventDateTime: EventDateTime,
            segmentId: SegmentId
        ) {
            // Same order as TapFindTravelDestination: base properties first, then the URL under
            // the same key as that event.
            super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
            _eventProperties["遷移先"] = url
        }
    }

    /**
     * インフォメーションのコンテンツタップ時に送信
     */
    class TapInformationFunction(private val url: String) : CustomAnalyticsEvent() {
        override val eventName = "tap Information function"

        override fun buildEventProperties(
            previousEvent: PreviousEvent,
            latitude: Latitude,
            longitude: Longitude,
            sessionId: SessionId,
            eventDateTime: EventDateTime,
            segmentId: SegmentId
        ) {
            super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
            // Uses a different key from the two destination events above.
            _eventProperties["遷移先（タップした機能）"] = url
        }
    }

    /**
     * SNS各ボタンタップ時に送信
     */
    class TapSns(private val url: String) : CustomAnalyticsEvent() {
        override val eventName = "tap SNS"

        override fun buildEventProperties(
            previousEvent: PreviousEvent,
            latitude: Latitude,
            longitude: Longitude,
            sessionId: SessionId,
            eventDateTime: EventDateTime,
            segmentId: SegmentId
        ) {
            super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
            // Shares its key with TapInformationFunction, so the two events differ only by
            // eventName.
            _eventProperties["遷移先（タップした機能）"] = url
        }
    }

}
