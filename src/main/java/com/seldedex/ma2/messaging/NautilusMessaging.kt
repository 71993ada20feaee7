package com.seldedex.ma2.messaging

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsPlugin
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.messaging.api.InAppMessage
import com.seldedex.ma2.messaging.api.MessagingApiClient
import com.seldedex.ma2.messaging.api.MessagingApiClientImpl
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * In-app messages: each analytics event the app sends is checked against the messages the server
 * holds for it, and such a message is shown as a modal on the current screen. Its action button
 * hands its action to the [NautilusTransactionListener].
 */
object NautilusMessaging {

    private const val NETWORK_TIMEOUT_SECONDS = 30
    private const val ACTION_TYPE_TRANSITION = "transition"
    private const val ACTION_TYPE_URL = "url"

    /** The only action button of a message. */
    private const val ACTION_BUTTON_ID = 0

    private var transactionListener: NautilusTransactionListener? = null
    private var eventListener: NautilusMessagingEventListener? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val apiClient: MessagingApiClient by lazy {
        MessagingApiClientImpl(NautilusApp.nautilusConfig.environment, NETWORK_TIMEOUT_SECONDS)
    }

    /** Hears every analytics event the app sends. */
    private val eventPlugin = object : NautilusAnalyticsPlugin {
        override val name = "NautilusMessaging"

        override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) {
            onEvent(eventName)
        }

        override fun sendUserProperty(userProperties: Map<String, String?>) {}
    }

    init {
        NautilusAnalytics.addPlugin(eventPlugin)
    }

    @JvmStatic
    fun setTransactionListener(listener: NautilusTransactionListener?) {
        transactionListener = listener
    }

    @JvmStatic
    fun setEventListener(listener: NautilusMessagingEventListener?) {
        eventListener = listener
    }

    private fun onEvent(eventId: String) {
        scope.launch {
            val message = runCatching { apiClient.getMessages(NautilusApp.pid, eventId).messages.firstOrNull() }
                .onFailure { Plank.w("in-app message for $eventId not fetched", it) }
                .getOrNull() ?: return@launch
            withContext(Dispatchers.Main) { show(eventId, message) }
        }
    }

    private fun show(eventId: String, message: InAppMessage) {
        val activity = NautilusApp.currentActivity?.takeUnless { it.isFinishing }
        if (activity == null) {
            eventListener?.undisplayedInAppMessage(eventId)
            return
        }
        val messageId = message.messageId
        eventListener?.beforeDisplayInAppMessage(messageId)
        val view = LayoutInflater.from(activity).inflate(R.layout.view_iam_modal, null)
        view.findViewById<TextView>(R.id.nautilus_iam_modal_text).text = message.text
        val image = view.findViewById<ImageView>(R.id.nautilus_iam_modal_image)
        message.imageUrl?.let { image.load(it) } ?: run { image.visibility = View.GONE }

        val builder = AlertDialog.Builder(activity)
            .setTitle(message.title)
            .setView(view)
            .setNegativeButton(R.string.nautilus_iam_modal_negative_button_text) { _, _ ->
                eventListener?.onClickCloseButtonInAppMessage(messageId)
                eventListener?.beforeCloseInAppMessage(messageId)
            }
            .setOnCancelListener { eventListener?.beforeCloseInAppMessage(messageId) }
            .setOnDismissListener { eventListener?.afterCloseInAppMessage(messageId) }
        message.actionButtonText?.let {
            builder.setPositiveButton(it) { _, _ ->
                eventListener?.onClickActionButtonInAppMessage(messageId, ACTION_BUTTON_ID)
                eventListener?.beforeCloseInAppMessage(messageId)
                runAction(message)
            }
        }
        builder.show()
        eventListener?.afterDisplayInAppMessage(messageId)
        scope.launch { runCatching { apiClient.recordDisplay(NautilusApp.pid, messageId) } }
    }

    private fun runAction(message: InAppMessage) {
        val action = message.action ?: return
        val listener = transactionListener ?: return
        when (message.actionType) {
            ACTION_TYPE_TRANSITION -> listener.invokeInAppTransition(action)
            ACTION_TYPE_URL -> {
                val url = runCatching { URL(action) }.getOrNull() ?: return
                if (!listener.isAppHandlingTransactUrl(url)) listener.transactUrl(url)
            }
        }
    }
}
