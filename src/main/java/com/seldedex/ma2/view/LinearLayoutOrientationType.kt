/*
 * Maps each orientation choice to LinearLayout's constant, which group views assign directly to
 * their orientation.
 */
package com.seldedex.ma2.view

import android.widget.LinearLayout

/**
 * Orientation of the SDK's group views, with the LinearLayout value it stands for.
 */
enum class LinearLayoutOrientationType(val value: Int) {
    HORIZONTAL(LinearLayout.HORIZONTAL),
    VERTICAL(LinearLayout.VERTICAL)
}
