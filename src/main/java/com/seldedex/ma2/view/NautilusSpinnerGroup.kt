/*
 * Shows a title above or beside a spinner. The adapter is only stored until loadItems puts it on
 * the spinner.
 */
package com.seldedex.ma2.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

/**
 * A titled spinner. The adapter set with [setSpinnerAdapter] is shown once [loadItems] runs.
 */
class NautilusSpinnerGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply { setTextColor(NautilusView.color.onFoundation) }
    private val spinner = Spinner(context)

    var spinnerAdapter: SpinnerAdapter? = null
        private set

    val spinnerGroupTitle: CharSequence?
        get() = titleView.text

    /** The selected position, null when nothing is selected. */
    val selectedIndex: Int?
        get() = spinner.selectedItemPosition.takeIf { it >= 0 }

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(spinner)
        // Called here so the spinner has layout params from the start.
        setSpinnerGroupOrientation(LinearLayoutOrientationType.VERTICAL)
    }

    fun setSpinnerGroupTitle(title: String?) {
        titleView.text = title
    }

    fun setSpinnerGroupOrientation(orientationType: LinearLayoutOrientationType) {
        orientation = orientationType.value
        // Vertical gives the spinner full width under the title; horizontal gives it all the width
        // left beside the title through weight 1.
        spinner.layoutParams = if (orientationType == LinearLayoutOrientationType.VERTICAL) {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        } else {
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        }
    }

    fun setSpinnerAdapter(adapter: SpinnerAdapter?) {
        spinnerAdapter = adapter
    }

    fun loadItems() {
        spinner.adapter = spinnerAdapter
    }

    /** Selects [index]; an index outside the items leaves the selection as it is. */
    fun setSelection(index: Int) {
        // The index is checked against the stored adapter, not the one currently shown. With 3
        // items, 0 to 2 are accepted and 3 or -1 are ignored; with no adapter, every index is
        // ignored.
        if (index >= 0 && index < (spinnerAdapter?.count ?: 0)) {
            spinner.setSelection(index)
        }
    }

    fun setSpinnerGroupEnabled(enabled: Boolean) {
        // Only the spinner is disabled; the title looks the same.
        spinner.isEnabled = enabled
    }
}
