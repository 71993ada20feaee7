/*
 * A button coloured from the palette when it is constructed; later palette changes do not recolour
 * it.
 */
package com.seldedex.ma2.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The wide action button of the SDK's screens, in the palette's accent colour.
 */
class NautilusActionButtonLWide @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {
    init {
        setBackgroundColor(NautilusView.color.accent)
        setTextColor(NautilusView.color.onAccent)
        isAllCaps = false
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled button is drawn at 40% opacity and returns to full opacity when enabled
        // again.
        alpha = if (enabled) 1f else 0.4f
    }
}
