/*
 * Shared helpers for the stamp card and stamp rally screens: a loader that drives a list state
 * view from loading to error, empty or loaded, a formatter for a date range, a text setter that
 * finds a view by id, and a generic list adapter that uses one layout. The loader runs in the
 * owner's lifecycle scope and does not let a failure escape; it shows the failure as a state
 * instead.
 */
package com.seldedex.ma2.stamp_ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// Helpers of the stamp card and stamp rally screens.

/** Fetches while [stateView] shows loading; [onLoaded] shows the result and tells whether it had anything. */
internal fun <T> LifecycleOwner.loadWithState(stateView: NautilusListStateView, fetch: suspend () -> T, onLoaded: (T) -> Boolean) {
    // Set before the coroutine starts, so the loading state shows even when fetch returns at once.
    stateView.state(ListLoadState.LOADING)
    // The coroutine belongs to the owner's lifecycle, so it is cancelled when the owner is
    // destroyed and then sets no final state.
    lifecycleScope.launch {
        val result = try {
            // check throws an IllegalStateException when the SDK is uninitialized or inactive, and
            // the catch below turns that into the error state without calling fetch.
            check(NautilusApp.initialized && NautilusConfig.isActive) { "unavailable" }
            fetch()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of showing an error.
            throw e
        } catch (e: Exception) {
            Plank.w("load failed: $e")
            null
        }
        // Null stands for failure, so a fetch that returns null also shows ERROR. Otherwise
        // onLoaded draws the result and its answer picks LOADED or EMPTY.
        stateView.state(if (result == null) ListLoadState.ERROR else if (onLoaded(result)) ListLoadState.LOADED else ListLoadState.EMPTY)
    }
}

/** "start<infix>end" in [format]. */
internal fun periodText(start: NautilusZonedDateTime, end: NautilusZonedDateTime?, format: String, infix: String) =
    listOf(start, end).joinToString(infix) { date ->
        date?.let { DatetimeUtil.changeFormat(it.dateTimeString, "uuuu-MM-dd'T'HH:mm:ssXXX", format) }.orEmpty()
    }

internal fun View.setText(id: Int, value: CharSequence?) {
    findViewById<TextView>(id).text = value
}

/** A list of [items] shown with [layoutId], each bound by [bind]. */
internal class SimpleListAdapter<T>(private val items: List<T>, private val layoutId: Int, private val bind: (View, T) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    /**
     * Every item uses the same view type, so bind must set every field it uses, because views are
     * recycled between items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, items[position])
}
