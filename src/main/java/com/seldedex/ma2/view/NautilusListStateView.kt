/*
 * Shows one of four list states over the list. state() records the current state, switches
 * visibility and fills the title, message and button from the texts stored for that state.
 * loading, error and empty only store texts, and redraw immediately when their state is the
 * current one. They can therefore be called before or after state(); for example, error() called
 * while loading takes effect at the next state(ERROR).
 */
package com.seldedex.ma2.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Covers a list while it loads, is empty or failed: a spinner with text, or a title, a message
 * and an optional retry button. Hidden when the list is loaded.
 */
class NautilusListStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Everything one state shows; a null onClick makes the button do nothing.
     */
    private class Texts(val title: String?, val message: String?, val showButton: Boolean, val buttonText: String?, val onClick: (() -> Unit)?)

    private val progress = ProgressBar(context)
    private val titleView = TextView(context).apply { textSize = 16f; gravity = Gravity.CENTER }
    private val messageView = TextView(context).apply { gravity = Gravity.CENTER }
    private val button = Button(context)

    private var loadingText: String? = null
    /**
     * Until error or empty is called, both states show no texts, and only the error state shows
     * its blank button.
     */
    private var errorTexts = Texts(null, null, true, null, null)
    private var emptyTexts = Texts(null, null, false, null, null)

    var currentState: ListLoadState = ListLoadState.LOADED
        private set

    init {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(progress)
            addView(titleView)
            addView(messageView)
            addView(button)
        }
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        titleView.setTextColor(NautilusView.color.onFoundation)
        messageView.setTextColor(NautilusView.color.onFoundationLow)
        // Swallows touches so the list below is not tapped while covered.
        isClickable = true
        // Starts hidden, in the LOADED state.
        state(ListLoadState.LOADED)
    }

    fun loading(text: String?) {
        loadingText = text
        if (currentState == ListLoadState.LOADING) state(currentState)
    }

    fun error(title: String?, message: String?, buttonText: String?, onClick: () -> Unit) {
        errorTexts = Texts(title, message, true, buttonText, onClick)
        if (currentState == ListLoadState.ERROR) state(currentState)
    }

    fun empty(title: String?, message: String?, showButton: Boolean, buttonText: String?, onClick: () -> Unit) {
        emptyTexts = Texts(title, message, showButton, buttonText, onClick)
        if (currentState == ListLoadState.EMPTY) state(currentState)
    }

    fun state(state: ListLoadState) {
        currentState = state
        visibility = if (state == ListLoadState.LOADED) View.GONE else View.VISIBLE
        progress.visibility = if (state == ListLoadState.LOADING) View.VISIBLE else View.GONE
        val texts = when (state) {
            // Loading shows the spinner and, if one was set, the loading text as the message; it
            // never shows a title or a button.
            ListLoadState.LOADING -> Texts(null, loadingText, false, null, null)
            ListLoadState.ERROR -> errorTexts
            ListLoadState.EMPTY -> emptyTexts
            // Returns before touching the texts; the whole view is hidden, so stale texts stay out
            // of sight.
            ListLoadState.LOADED -> return
        }
        titleView.show(texts.title)
        messageView.show(texts.message)
        button.visibility = if (texts.showButton) View.VISIBLE else View.GONE
        button.text = texts.buttonText
        // Reassigned on every call so the button always runs the handler of the current state.
        button.setOnClickListener { texts.onClick?.invoke() }
    }

    private fun TextView.show(value: String?) {
        text = value
        // Null and empty strings both hide the view, so a state without a title leaves no gap.
        visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
