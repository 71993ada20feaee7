package com.seldedex.ma2.stamp_rally_ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.DatetimeUtil
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_rally_ui.R
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import com.seldedex.ma2.view.ktx.ActivityUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Parameters of the stamp rally detail and spot list screens (the id may come as text from a route). */
class NautilusStampRallyDetailNavParams(val stampRallyId: Int) {
    companion object {
        const val KEY_STAMP_RALLY_ID = "stamp_rally_id"

        fun createBundle(stampRallyId: Int): Bundle = Bundle().apply { putInt(KEY_STAMP_RALLY_ID, stampRallyId) }

        @Suppress("DEPRECATION")
        fun parse(bundle: Bundle?) =
            NautilusStampRallyDetailNavParams(bundle?.get(KEY_STAMP_RALLY_ID)?.toString()?.toIntOrNull() ?: 0)
    }
}

/**
 * Common start of the stamp rally screens: module check, layout, title with an up arrow, and the
 * list state view's texts. False when the screen must not be set up.
 */
internal fun AppCompatActivity.setUpStampRallyScreen(layoutId: Int, screenTitle: String, reload: () -> Unit): Boolean {
    if (ActivityUtils.checkModuleStatusOnActivityCreate(this)) return false
    setContentView(layoutId)
    title = screenTitle
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    val config = NautilusStampRallyUI.config
    findViewById<NautilusListStateView>(R.id.list_state_view).apply {
        loading(config.loadingText)
        error(config.loadErrorTitle, config.loadErrorMessage, config.reloadButtonText, reload)
        empty(config.emptyStateTitle, config.emptyStateMessage, true, config.reloadButtonText, reload)
    }
    return true
}

/**
 * Fetches with the list state view showing progress; [onLoaded] shows the result and tells whether
 * there was anything to show.
 */
internal fun <T> AppCompatActivity.loadStampRallyData(fetch: suspend () -> T, onLoaded: (T) -> Boolean) {
    val stateView = findViewById<NautilusListStateView>(R.id.list_state_view) ?: return
    stateView.state(ListLoadState.LOADING)
    lifecycleScope.launch {
        val result = try {
            check(NautilusApp.initialized && NautilusConfig.isActive) { "stamp rally unavailable" }
            fetch()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Plank.w("stamp rally load failed: $e")
            null
        }
        stateView.state(
            when {
                result == null -> ListLoadState.ERROR
                onLoaded(result) -> ListLoadState.LOADED
                else -> ListLoadState.EMPTY
            }
        )
    }
}

internal fun publishPeriodText(start: NautilusZonedDateTime, end: NautilusZonedDateTime?): String =
    listOf(start, end).joinToString(NautilusStampRallyUI.config.publishPeriodInfix) { date ->
        date?.let {
            DatetimeUtil.changeFormat(it.dateTimeString, "uuuu-MM-dd'T'HH:mm:ssXXX", NautilusStampRallyUI.config.publishDatetimeFormat)
        }.orEmpty()
    }

internal fun View.setText(id: Int, value: CharSequence?) {
    findViewById<TextView>(id).text = value
}

/** A list of [items] shown with [layoutId], each bound by [bind]. */
internal class StampRallyListAdapter<T>(
    private val items: List<T>,
    private val layoutId: Int,
    private val bind: (View, T) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bind(holder.itemView, items[position])
}
