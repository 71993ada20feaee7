package com.seldedex.ma2.messaging

/**
 * What happens to in-app messages. [undisplayedInAppMessage] is called when the message of an
 * event could not be shown because no screen was in the foreground.
 */
interface NautilusMessagingEventListener {
    fun beforeDisplayInAppMessage(messageId: Int?)
    fun afterDisplayInAppMessage(messageId: Int?)
    fun undisplayedInAppMessage(eventId: String)
    fun beforeCloseInAppMessage(messageId: Int?)
    fun afterCloseInAppMessage(messageId: Int?)
    fun onClickCloseButtonInAppMessage(messageId: Int?)
    fun onClickActionButtonInAppMessage(messageId: Int?, buttonId: Int)
}
