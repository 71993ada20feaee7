/*
 * An empty OK handler; closing is left to the dialog's dismiss listener.
 */
package com.seldedex.ma2.app

import android.content.DialogInterface

/**
 * Does nothing: tapping OK dismisses the alert, and the dismiss listener finishes.
 */
object UserAttributeErrorOkListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
    }
}
