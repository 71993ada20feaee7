/*
 * Shows a cancelable alert with a title, a message and a single close button, all read from the
 * fragment's arguments. Instances come from newInstance, which passes a fresh fragment and the
 * three texts to buildNautilusErrorDialogFragment.
 */
package com.seldedex.ma2.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * 汎用エラーダイアログ
 */
open class NautilusErrorDialogFragment : DialogFragment() {
    companion object {
        fun newInstance(title: String, message: String, closeButtonText: String): NautilusErrorDialogFragment {
            val fragment: NautilusErrorDialogFragment = NautilusErrorDialogFragment()
            return buildNautilusErrorDialogFragment(fragment, title, message, closeButtonText)
        }
    }

    /**
     * Declared final so that subclasses cannot change how the dialog is built.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = true

        // The return inside let exits onCreateDialog with the built alert. The superclass dialog
        // is used only when the fragment has no activity. Missing argument keys give null texts.
        return (activity?.let {
            val builder = AlertDialog.Builder(it)

            builder.setTitle(getArguments()?.getString("title"))
            builder.setMessage(getArguments()?.getString("message"))
            builder.setPositiveButton(getArguments()?.getString("closeButtonText"),
                    DialogInterface.OnClickListener { _, _ ->
                        dismiss()
                    })

            return builder.create()
        } ?: super.onCreateDialog(savedInstanceState))
    }
}
