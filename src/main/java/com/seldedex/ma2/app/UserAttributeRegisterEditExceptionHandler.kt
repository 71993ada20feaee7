/*
 * Handles a failed coroutine on the user attribute screen by logging the throwable through Plank
 * and showing an alert that sending the enquete failed. The dialog cannot be cancelled, so it
 * closes only through OK, after which the shared dismiss listener runs for the activity.
 */
package com.seldedex.ma2.app

import androidx.appcompat.app.AlertDialog
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The key can only be CoroutineExceptionHandler.Key, so adding this to a context fills the
 * exception handler slot.
 */
class UserAttributeRegisterEditExceptionHandler(key: CoroutineExceptionHandler.Key, private val activity: UserAttributeActivity) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Plank.e(exception)
        // 失敗時のアラートを表示する
        val alertDialog = AlertDialog
            .Builder(activity)
            .setMessage("アンケートの送信に失敗しました")
            .setPositiveButton("OK", UserAttributeErrorOkListener)
            .setOnDismissListener(UserAttributeErrorDismissListener(activity))
            .setCancelable(false)
            .create()
        alertDialog.show()
    }
}
