/*
 * Shares the nav params and base activity of the stamp rally screens. A screen passes its layout
 * to the base and supplies a title, fetch and show. The base fills the NautilusListStateView texts
 * from the module config, and its reload buttons call load again. load hands fetch and show to
 * loadWithState, and onResume calls it every time once onCreate has passed the module check.
 */
package com.seldedex.ma2.stamp_rally_ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_rally_ui.R
import com.seldedex.ma2.stamp_ui.view.loadWithState
import com.seldedex.ma2.view.NautilusListStateView
import com.seldedex.ma2.view.ktx.ActivityUtils

/** Parameters of the stamp rally detail and spot list screens (the id may come as text from a route). */
class NautilusStampRallyDetailNavParams(val stampRallyId: Int) {
    companion object {
        const val KEY_STAMP_RALLY_ID = "stamp_rally_id"

        fun createBundle(stampRallyId: Int): Bundle = Bundle().apply { putInt(KEY_STAMP_RALLY_ID, stampRallyId) }

        /**
         * Reading with get and toString accepts either an Int or a numeric String. A missing
         * bundle, key or unparsable text gives id 0, e.g. "12" gives 12 and "abc" gives 0.
         */
        @Suppress("DEPRECATION")
        fun parse(bundle: Bundle?) = NautilusStampRallyDetailNavParams(bundle?.get(KEY_STAMP_RALLY_ID)?.toString()?.toIntOrNull() ?: 0)
    }
}

/**
 * A stamp rally screen: module check, layout, title with an up arrow, list state texts; its data is
 * (re)loaded on every resume through [fetch] and shown by [show] (false: nothing to show).
 */
abstract class StampRallyScreenActivity<T>(private val layoutId: Int) : AppCompatActivity() {
    private var ready = false

    protected abstract val screenTitle: String

    protected abstract suspend fun fetch(): T

    protected abstract fun show(data: T): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns true, onCreate stops before setContentView. ready then stays
        // false, so onResume never loads into a screen that has no views.
        if (ActivityUtils.checkModuleStatusOnActivityCreate(this)) return
        ready = true
        setContentView(layoutId)
        title = screenTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val config = NautilusStampRallyUI.config
        findViewById<NautilusListStateView>(R.id.list_state_view).apply {
            loading(config.loadingText)
            error(config.loadErrorTitle, config.loadErrorMessage, config.reloadButtonText) { load() }
            empty(config.emptyStateTitle, config.emptyStateMessage, true, config.reloadButtonText) { load() }
        }
    }

    override fun onResume() {
        super.onResume()
        if (ready) load()
    }

    protected fun load() = loadWithState(findViewById(R.id.list_state_view), ::fetch, ::show)

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
