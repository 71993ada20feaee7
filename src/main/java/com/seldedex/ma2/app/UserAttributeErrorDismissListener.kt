/*
 * Ends UserAttributeActivity with a cancelled result whenever its error dialog closes.
 */
package com.seldedex.ma2.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

class UserAttributeErrorDismissListener(private val activity: UserAttributeActivity) : DialogInterface.OnDismissListener {
    /**
     * Every dismissal, including via OK, ends the activity with RESULT_CANCELED.
     */
    override fun onDismiss(di: DialogInterface?) {
        // The result is set before finish so that the caller receives it.
        activity.setResult(Activity.RESULT_CANCELED, Intent())
        activity.finish()
    }
}
