/*
 * Collects a title, item texts, the initial selection and an enabled flag through setters that
 * only store values. loadItems then discards any existing boxes and builds fresh ones from those
 * values. It must therefore run after the setters, and again after any change to the texts or
 * selection.
 */
package com.seldedex.ma2.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A titled list of check boxes, built from [setCheckBoxTextList] and [setSelectedIndices] when
 * [loadItems] runs.
 */
class NautilusCheckBoxGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply { setTextColor(NautilusView.color.onFoundation) }
    private val boxContainer = LinearLayout(context).apply { orientation = VERTICAL }
    private val checkBoxes = mutableListOf<CheckBox>()
    private var textList: List<String> = emptyList()
    private var initialIndices: List<Int> = emptyList()
    /**
     * Remembered so that boxes built by a later loadItems start with the same enabled state.
     */
    private var groupEnabled = true

    val checkBoxGroupTitle: CharSequence?
        get() = titleView.text

    /** Positions of the checked boxes. */
    val selectedIndices: List<Int>?
        get() = checkBoxes.indices.filter { checkBoxes[it].isChecked }

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(boxContainer)
    }

    fun setCheckBoxGroupTitle(title: String?) {
        titleView.text = title
    }

    fun setCheckBoxGroupOrientation(orientationType: LinearLayoutOrientationType) {
        // Sets how the title and the box container sit relative to each other; the boxes
        // themselves always stack vertically.
        orientation = orientationType.value
    }

    fun setCheckBoxTextList(texts: List<String>) {
        textList = texts
    }

    fun setSelectedIndices(indices: List<Int>?) {
        initialIndices = indices ?: emptyList()
    }

    fun setCheckBoxGroupEnabled(enabled: Boolean) {
        groupEnabled = enabled
        checkBoxes.forEach { it.isEnabled = enabled }
    }

    fun loadItems() {
        boxContainer.removeAllViews()
        checkBoxes.clear()
        textList.forEachIndexed { index, text ->
            val box = CheckBox(context).apply {
                this.text = text
                // With texts A, B, C and indices 0 and 2, A and C start checked. Indices outside
                // the list or repeated have no extra effect, and whatever the user had ticked
                // before is lost.
                isChecked = index in initialIndices
                isEnabled = groupEnabled
            }
            checkBoxes += box
            boxContainer.addView(box)
        }
    }
}
