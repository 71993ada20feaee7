/*
 * Small helpers around palette colours: forcing alpha to full and turning alpha into a dim amount
 * from 0 to 1. For example, the default shadow 0x33000000 gives 51/255 = 0.2. A third helper tints
 * the platform back arrow with the toolbar text colour, read at call time.
 */
package com.seldedex.ma2.view.config

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.seldedex.ma2.view.NautilusView

/**
 * Colour helpers for the palette of [NautilusView].
 */
object NautilusColor {
    /** The colour made fully opaque. */
    fun deleteAlphaChannel(color: Int): Int = color or 0xFF000000.toInt()

    /** The colour's alpha as a window dim amount (0.0 to 1.0). */
    fun getDimAmount(color: Int): Float = Color.alpha(color) / 255f

    /** The toolbar back arrow tinted with the palette's onTopBar colour. */
    fun getNavigationBackArrowDrawable(resources: Resources): Drawable? =
        ResourcesCompat.getDrawable(resources, androidx.appcompat.R.drawable.abc_ic_ab_back_material, null)?.let {
            // mutate keeps the tint from affecting other users of the same drawable resource.
            DrawableCompat.wrap(it.mutate()).also { d -> DrawableCompat.setTint(d, NautilusView.color.onTopBar) }
        }
}
