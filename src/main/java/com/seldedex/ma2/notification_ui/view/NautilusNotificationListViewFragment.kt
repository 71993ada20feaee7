/*
 * Shows the push box list and routes taps on its rows. `historyChanged` drives loading: each
 * emission calls `load`, which fetches the histories, keeps only the fragment's push type if one
 * was given, maps them to `RemoteMessageForView`, hands them to the adapter and sets the state
 * view to loading, empty, loaded or error. `onResume` asks `NautilusNotification` to delete any
 * pending push id and ignores failures. The adapter calls back into `onClickNotification`, which
 * asks the app's listener first and otherwise opens the detail activity.
 */
package com.seldedex.ma2.notification_ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.notification_ui.R
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.launch

/**
 * The push box: the pushes the server sent this device, newest first (only those of one push
 * type when given). A tap goes to the app's listener first, else opens the push's own detail.
 */
class NautilusNotificationListViewFragment : Fragment(R.layout.fragment_nautilus_notification_list_view) {
    companion object {
        private const val ARG_PUSH_TYPE = "pushType"

        @JvmStatic
        fun newInstance(pushType: String? = null) =
            NautilusNotificationListViewFragment().apply { arguments = bundleOf(ARG_PUSH_TYPE to pushType) }
    }

    /**
     * Created with the fragment, not the view, so the same adapter and its list are attached again
     * to each new `RecyclerView` in `onViewCreated`.
     */
    private val adapter = NotificationListAdapter(::onClickNotification)
    /**
     * Set in `onViewCreated`; `load` uses it, so `load` must only run after the view exists, as
     * the observer and retry button guarantee.
     */
    private lateinit var stateView: NautilusListStateView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.notification_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        stateView = view.findViewById(R.id.notification_list_state)
        // The empty state has no button and a no-op action; only the error state offers a retry.
        stateView.empty(null, getString(R.string.nautilus_notification_list_empty), false, null) {}
        stateView.error(null, getString(R.string.nautilus_notification_list_error), getString(R.string.nautilus_notification_list_retry)) { load() }
        // Delivers the current value at once (the first load) and again after each deletion.
        NautilusNotification.historyChanged.observe(viewLifecycleOwner) { load() }
    }

    override fun onResume() {
        super.onResume()
        // A screen opened from here may have asked to delete its push (NautilusApp.deletePushId).
        lifecycleScope.launch { runCatching { NautilusNotification.deletePendingPushId() } }
    }

    /**
     * Shows loading before the request starts, so a retry from the error state also passes through
     * loading.
     */
    private fun load() {
        stateView.state(ListLoadState.LOADING)
        val pushType = arguments?.getString(ARG_PUSH_TYPE)
        // The view lifecycle scope drops the request if the view is destroyed before it answers.
        viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                // With push type "lalert" only "lalert" items remain, and with null all remain;
                // the server's order is kept.
                NautilusNotification.getHistories().filter { pushType == null || it.pushType == pushType }.map(::RemoteMessageForView)
            }.onSuccess {
                adapter.submit(it)
                // A successful fetch that leaves nothing after filtering shows the empty state,
                // not an empty loaded list.
                stateView.state(if (it.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED)
            }.onFailure {
                stateView.state(ListLoadState.ERROR)
            }
        }
    }

    private fun onClickNotification(message: RemoteMessageForView) {
        // True from the listener ends the tap here; false, or no listener set, falls through to
        // the detail screen for that push id.
        if (NautilusNotificationUi.listItemOnClickListener?.onClickNotification(message) == true) return
        startActivity(NautilusNotificationDisasterDetailActivity.createIntent(requireContext(), message.pushId))
    }
}

/**
 * Displays the list in a `RecyclerView` and passes the tapped row's item to `onClick`.
 */
internal class NotificationListAdapter(
    private val onClick: (RemoteMessageForView) -> Unit
) : RecyclerView.Adapter<NotificationListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.notification_item_title)
        val body: TextView = view.findViewById(R.id.notification_item_body)
        val date: TextView = view.findViewById(R.id.notification_item_date)
    }

    /**
     * Replaced as a whole by `submit`, never changed in place.
     */
    private var items: List<RemoteMessageForView> = emptyList()

    @Suppress("NotifyDataSetChanged")
    fun submit(list: List<RemoteMessageForView>) {
        items = list
        // Redraws every row, since no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_nautilus_notification_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.body.text = item.body
        holder.date.text = displayDate(item.sentAt)
        // Set again on every bind, so a recycled holder always reports the item it now shows.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}

/** "2026/12/01 09:30" from the server's ISO-8601 time (as sent when it can't be read). */
internal fun displayDate(sentAt: String) =
    DatetimeUtil.changeFormat(sentAt, "uuuu-MM-dd'T'HH:mm:ssXXX", "uuuu/MM/dd HH:mm") ?: sentAt
