/*
 * Defines the fixed set of events as a sealed hierarchy. Each subclass sets its event name through
 * the constructor and may expose extra values through properties. On every build the shared
 * properties are written first and the extra ones are appended, so plugins see the shared keys
 * first and then the event keys. The stamp card events share one helper for the card keys, and the
 * two prize events share the prize keys.
 */
package com.seldedex.ma2.analytics

/**
 * The events the SDK screens and the app shell send. Each carries the shared properties plus the
 * values its constructor takes.
 */
sealed class NautilusBasicAnalyticsEvent(override val eventName: String) : NautilusAnalyticsEvent() {

    /** This event's own properties, added after the shared ones. */
    protected open val properties: Map<String, Any?>
        get() = emptyMap()

    override fun buildEventProperties(
        previousEvent: PreviousEvent,
        latitude: Latitude,
        longitude: Longitude,
        sessionId: SessionId,
        eventDateTime: EventDateTime,
        segmentId: SegmentId
    ) {
        super.buildEventProperties(previousEvent, latitude, longitude, sessionId, eventDateTime, segmentId)
        // The event's own keys are added after the shared ones, so an event key equal to a shared
        // key replaces that value. properties is a getter, so it is evaluated fresh on each build.
        _eventProperties.putAll(properties)
    }

    /** What brought the app to the foreground. */
    enum class StartupTrigger(val value: String) {
        /**
         * value is the text that gets sent, so renaming a constant does not change what plugins
         * receive.
         */
        PUSH_NOTIFICATION("push notification"),
        URL_SCHEME("url scheme"),
        OTHER("other")
    }

    /** Whether this is the first launch, the first after an update, or an ordinary one. */
    enum class StartupState(val value: String) {
        INITIAL_LAUNCH("initial launch"),
        UPGRADED_LAUNCH("upgraded launch"),
        USUALLY_LAUNCH("usually launch")
    }

    /**
     * NautilusAnalytics renews the session id when it sees this class, before the properties are
     * built. The push fields and the deeplink URL may be null; their keys then stay in the map
     * with null values.
     */
    class MoveAppForeground(
        val trigger: StartupTrigger,
        val pushId: String?,
        val pushTitle: String?,
        val pushCommand: String?,
        val deeplinkUrl: String?,
        val state: StartupState,
        val isStartApp: Boolean
    ) : NautilusBasicAnalyticsEvent("move app foreground") {
        /**
         * isStartApp goes out as a Boolean, which the Firebase plugin sends as the text "true" or
         * "false".
         */
        override val properties: Map<String, Any?>
            get() = mapOf(
                "起動トリガー" to trigger.value,
                "プッシュID" to pushId,
                "プッシュタイトル" to pushTitle,
                "プッシュコマンド" to pushCommand,
                "ディープリンクURL" to deeplinkUrl,
                "起動状態" to state.value,
                "プロセス起動" to isStartApp
            )
    }

    /**
     * Events without a properties override carry only the six shared keys.
     */
    class MoveAppBackground : NautilusBasicAnalyticsEvent("move app background")

    class ShowTermsOfUse : NautilusBasicAnalyticsEvent("show terms of use")

    class TapTermsOfUseOK : NautilusBasicAnalyticsEvent("tap terms of use OK")

    class ShowMemberAttribute : NautilusBasicAnalyticsEvent("show member attribute")

    class ShowSurvey : NautilusBasicAnalyticsEvent("show survey")

    class TapMemberAttributeCancel : NautilusBasicAnalyticsEvent("tap member attribute cancel")

    class TapSurveyCancel : NautilusBasicAnalyticsEvent("tap survey cancel")

    /** The registered member attributes; each survey question is added with its answer. */
    class TapMemberAttributeRegisterWithSurveyQA(
        val gender: String?,
        val birthday: String?,
        val prefecture: String?,
        val attribute1: String?,
        val attribute2: String?,
        val attribute3: String?,
        val attribute4: String?,
        val surveyQA: Map<String, Any>?
    ) : NautilusBasicAnalyticsEvent("tap member attribute register") {
        /**
         * With Map.plus the right side wins, so a survey key equal to an attribute key replaces
         * that attribute. A null surveyQA adds nothing.
         */
        override val properties: Map<String, Any?>
            get() = mapOf(
                "性別" to gender,
                "誕生年月日" to birthday,
                "都道府県名" to prefecture,
                "属性1" to attribute1,
                "属性2" to attribute2,
                "属性3" to attribute3,
                "属性4" to attribute4
            ) + (surveyQA ?: emptyMap())
    }

    /** Each survey question with its answer. */
    class TapSurveyAnswer(val surveyQA: Map<String, Any>) : NautilusBasicAnalyticsEvent("tap survey answer") {
        /**
         * The survey map is used as it is, so its keys become property keys directly. An empty map
         * gives an event with only the shared keys.
         */
        override val properties: Map<String, Any?>
            get() = surveyQA
    }

    class ShowFavoriteStoreList : NautilusBasicAnalyticsEvent("show favorite store list")

    /**
     * stampCardId is an Int, which the Firebase plugin widens to a Long.
     */
    class ShowStampCardDetail(val stampCardId: Int, val stampCardTitle: String?) :
        NautilusBasicAnalyticsEvent("show stamp card detail") {
        override val properties: Map<String, Any?>
            get() = stampCardProperties(stampCardId, stampCardTitle)
    }

    class ShowStampCardDescriptionMessage : NautilusBasicAnalyticsEvent("show stamp card description message")

    class ShowStampCardExchangeSelectDialog : NautilusBasicAnalyticsEvent("show stamp card exchange select dialog")

    class TapStampCardCheckIn : NautilusBasicAnalyticsEvent("tap stamp card check in")

    class ShowStampCardCompleteDialog(val stampCardId: Int, val stampCardTitle: String?) :
        NautilusBasicAnalyticsEvent("show stamp card complete dialog") {
        override val properties: Map<String, Any?>
            get() = stampCardProperties(stampCardId, stampCardTitle)
    }

    /**
     * When prizeId is null, the Firebase plugin sends no prize id key at all.
     */
    class ShowStampCardExchangeSuccessDialog(
        val stampCardId: Int,
        val stampCardTitle: String?,
        val prizeId: Int?,
        val prizeTitle: String?
    ) : NautilusBasicAnalyticsEvent("show stamp card exchange success dialog") {
        override val properties: Map<String, Any?>
            get() = stampCardProperties(stampCardId, stampCardTitle) + mapOf(PRIZE_ID to prizeId, PRIZE_TITLE to prizeTitle)
    }

    class TapStampCardExchangeSuccessLinkInDialog :
        NautilusBasicAnalyticsEvent("tap stamp card exchange success link in dialog")

    /** The prizes exchanged automatically, ids and titles each as one list. */
    class ShowStampCardPrizeAutoExchangeDialog(
        val stampCardId: Int,
        val stampCardTitle: String?,
        val prizeIds: List<Int>,
        val prizeTitles: List<String>
    ) : NautilusBasicAnalyticsEvent("show stamp card prize auto exchange dialog") {
        /**
         * The lists go to the plugins unchanged. The Firebase plugin turns them into text, so
         * prizeIds [3, 7] becomes "[3, 7]".
         */
        override val properties: Map<String, Any?>
            get() = stampCardProperties(stampCardId, stampCardTitle) + mapOf(PRIZE_ID to prizeIds, PRIZE_TITLE to prizeTitles)
    }

    /**
     * The companion is private to the sealed class, yet every nested event can use it, because
     * nested classes share its scope.
     */
    private companion object {
        const val PRIZE_ID = "特典ID"
        const val PRIZE_TITLE = "特典タイトル"

        /**
         * Three stamp card events use this, so they all send the card under the same two keys.
         */
        fun stampCardProperties(stampCardId: Int, stampCardTitle: String?): Map<String, Any?> =
            mapOf("スタンプカードID" to stampCardId, "スタンプカードタイトル" to stampCardTitle)
    }
}
