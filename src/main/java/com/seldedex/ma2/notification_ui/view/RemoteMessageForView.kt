/*
 * The form of a push that the push box and the app's tap listener see. The internal constructor
 * copies a `PushHistory` field by field. It turns an empty `transitionParameter` into null, e.g.
 * "" becomes null and "x" stays "x", so a missing target only needs a null check.
 */
package com.seldedex.ma2.notification_ui.view

import com.seldedex.ma2.notification.api.PushHistory

/**
 * A received push as the push box shows it. [pushType] is "normal" or "lalert" (disaster
 * information); [transitionParameter] is the route or URL the push opens, if any.
 */
data class RemoteMessageForView(
    val pushId: Int,
    val pushType: String,
    val title: String,
    val body: String,
    val transitionParameter: String?,
    val sentAt: String,
) {
    internal constructor(history: PushHistory) : this(
        history.pushId,
        history.pushType,
        history.title,
        history.body,
        history.transitionParameter?.takeIf { it.isNotEmpty() },
        history.sentAt
    )
}
