/*
 * Shows one push in full. It reads the push id from its arguments, then fetches that push with
 * `NautilusNotification.getHistory` in a coroutine tied to the view. On success it fills the
 * title, the formatted send time and the body. On any failure it shows only an error string in the
 * body view and leaves the title and date empty.
 */
package com.seldedex.ma2.notification_ui.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification_ui.R
import kotlinx.coroutines.launch

/**
 * One push in full: the disaster information (L-alert) of its push id, or any push opened from
 * the push box that the app did not handle.
 */
class NautilusNotificationDisasterDetailFragment : Fragment(R.layout.fragment_nautilus_notification_disaster_detail) {
    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle) = NautilusNotificationDisasterDetailFragment().apply { arguments = bundle }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `requireArguments` throws if the fragment was made without a bundle; `newInstance` with
        // `NautilusNotificationDisasterDetailNavParams.createBundle` supplies one.
        val navParams = NautilusNotificationDisasterDetailNavParams.parse(requireArguments())
        val title = view.findViewById<TextView>(R.id.notification_detail_title)
        val date = view.findViewById<TextView>(R.id.notification_detail_date)
        val body = view.findViewById<TextView>(R.id.notification_detail_body)
        // The view lifecycle scope cancels the fetch when the view is destroyed, so the callbacks
        // never write into views of a finished view.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching { NautilusNotification.getHistory(navParams.pushId) }
                .onSuccess {
                    title.text = it.title
                    // `displayDate` shows the raw `sentAt` text when it cannot be reformatted.
                    date.text = displayDate(it.sentAt)
                    body.text = it.body
                }
                .onFailure { body.setText(R.string.nautilus_notification_detail_error) }
        }
    }
}
