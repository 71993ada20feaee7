/*
 * Shows an OK/cancel dialog and passes the answer back through the fragment result API.
 * newInstance packs the message and push id into the arguments. Either button sends the answer and
 * the id to the parent fragment manager under REQUEST_KEY, and parse rebuilds the result on the
 * listener's side.
 */
package com.seldedex.ma2.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks whether to delete the notification history entry of a push id. Either answer is handed
 * to the parent fragment manager as the fragment result "confirmResult"
 * (read it with [NautilusWithPushIdConfirmDialogResult.parse]).
 */
class NautilusWithPushIdConfirmDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside taps do not close the dialog, so it normally ends through a
        // button that sends a result.
        isCancelable = false
        val args = requireArguments()
        return AlertDialog.Builder(requireActivity())
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton("OK") { _, _ -> sendResult(true) }
            .setNegativeButton("キャンセル") { _, _ -> sendResult(false) }
            .create()
    }

    private fun sendResult(confirmed: Boolean) {
        // Read back from the arguments; a missing id reads as 0.
        val pushId = requireArguments().getInt(ARG_PUSH_ID)
        parentFragmentManager.setFragmentResult(
            REQUEST_KEY,
            NautilusWithPushIdConfirmDialogResult(confirmed, pushId).toBundle()
        )
    }

    companion object {
        /**
         * Listeners on the parent fragment manager register with this key; it is the same string
         * as the bundle's confirm key but serves a different role.
         */
        const val REQUEST_KEY = "confirmResult"
        private const val ARG_MESSAGE = "message"
        private const val ARG_PUSH_ID = "pushId"

        fun newInstance(message: String?, pushId: Int): NautilusWithPushIdConfirmDialogFragment = NautilusWithPushIdConfirmDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_MESSAGE, message)
                putInt(ARG_PUSH_ID, pushId)
            }
        }
    }
}

/**
 * The answer of [NautilusWithPushIdConfirmDialogFragment]: whether the user confirmed, and for
 * which push id.
 */
data class NautilusWithPushIdConfirmDialogResult(
    val confirmResult: Boolean,
    val pushId: Int
) {
    fun toBundle(): Bundle = Bundle().apply {
        putBoolean(KEY_CONFIRM_RESULT, confirmResult)
        putInt(KEY_PUSH_ID, pushId)
    }

    companion object {
        private const val KEY_CONFIRM_RESULT = "confirmResult"
        private const val KEY_PUSH_ID = "pushId"

        /**
         * The inverse of toBundle; missing keys read as false and 0.
         */
        fun parse(bundle: Bundle): NautilusWithPushIdConfirmDialogResult =
            NautilusWithPushIdConfirmDialogResult(bundle.getBoolean(KEY_CONFIRM_RESULT), bundle.getInt(KEY_PUSH_ID))
    }
}
