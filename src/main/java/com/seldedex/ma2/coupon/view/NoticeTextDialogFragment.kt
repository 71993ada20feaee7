/*
 * Shows an alert dialog with a title, a message and a single close button. The texts are stored in
 * fragment arguments by newInstance, so they are read again whenever the dialog is rebuilt.
 */
package com.seldedex.ma2.coupon.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * お知らせ表示用のダイアログ
 */
class NoticeTextDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = true

        // When no activity is attached, the default Dialog from the superclass is returned,
        // without any of these texts.
        activity?.let {
            val builder = AlertDialog.Builder(it)

            builder.setTitle(arguments?.getString(ARG_TITLE))
            builder.setMessage(arguments?.getString(ARG_NOTICE_TEXT))

            val closeButtonText = arguments?.getString(ARG_CLOSE_BUTTON_TEXT)
            // The button only closes the dialog; no result is passed to any caller.
            builder.setPositiveButton(closeButtonText) { _, _ ->
                dismiss()
            }

            return builder.create()
        }

        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        /**
         * タイトル用のキー
         */
        private const val ARG_TITLE = "title"

        /**
         * お知らせテキスト用のキー
         */
        private const val ARG_NOTICE_TEXT = "noticeText"

        /**
         * 閉じるボタンテキスト用のキー
         */
        private const val ARG_CLOSE_BUTTON_TEXT = "closeButtonText"

        /**
         * お知らせ表示用のダイアログのインスタンスを生成する
         *
         * @param title タイトル
         * @param noticeText お知らせテキスト
         * @param closeButtonText 閉じるボタンテキスト
         * @return 生成したインスタンス
         */
        fun newInstance(
            title: String,
            noticeText: String,
            closeButtonText: String
        ): NoticeTextDialogFragment {
            val fragment = NoticeTextDialogFragment()

            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_NOTICE_TEXT, noticeText)
            args.putString(ARG_CLOSE_BUTTON_TEXT, closeButtonText)

            // The framework restores the arguments bundle when the fragment is recreated, so the
            // same texts show again.
            fragment.arguments = args

            return fragment
        }
    }
}
