/*
 * Shows a stamp card's description text in a dialog. newInstance stores the text as an argument.
 * onCreateDialog inflates the layout, puts the text in and wires the close button to dismiss. A
 * null text leaves the text view empty.
 */
package com.seldedex.ma2.stamp_ui.view

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.seldedex.ma2.stamp_ui.R

/** スタンプカードの説明文ダイアログ. */
class NautilusStampCardDescriptionDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = layoutInflater.inflate(R.layout.fragment_stamp_card_description, null)
        root.findViewById<TextView>(R.id.text_view_description).text = arguments?.getString(ARG_STAMP_TEXT)
        root.findViewById<ImageView>(R.id.image_button_close).setOnClickListener { dismiss() }
        return AlertDialog.Builder(requireActivity()).setView(root).create()
    }

    companion object {
        /**
         * The argument key shared by newInstance and onCreateDialog.
         */
        private const val ARG_STAMP_TEXT = "stampText"

        fun newInstance(stampText: String?) = NautilusStampCardDescriptionDialogFragment().apply {
            arguments = Bundle().apply { putString(ARG_STAMP_TEXT, stampText) }
        }
    }
}
