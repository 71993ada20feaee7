/*
 * Confirms a coupon use with a use button and a cancel button whose texts come from fragment
 * arguments set by newInstance. The use button calls onConfirmListener and then dismisses. The
 * cancel button and a back press or outside touch all go through onCancel, which reports to
 * onCancelListener. Both listeners are plain fields set by callers in the module after creation,
 * not arguments, so they are gone after the fragment is recreated and must be set again.
 */
package com.seldedex.ma2.coupon.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * 利用確認用のダイアログ
 */
class UseCouponConfirmDialogFragment : DialogFragment() {

    /**
     * クーポン使用するか否かに関する操作リスナー
     */
    internal var onConfirmListener: OnConfirmListener? = null

    /**
     * キャンセル操作リスナー
     */
    internal var onCancelListener: DialogInterface.OnCancelListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = true

        activity?.let {
            val builder = AlertDialog.Builder(it)

            builder.setTitle(arguments?.getString(ARG_TITLE))
            builder.setMessage(arguments?.getString(ARG_MESSAGE))

            val useButtonText = arguments?.getString(ARG_USE_BUTTON_TEXT)
            // The listener runs before dismiss; when it is null, the dialog simply closes.
            builder.setPositiveButton(useButtonText) { _, _ ->
                onConfirmListener?.onUseCouponConfirm()
                dismiss()
            }

            val cancelButtonText = arguments?.getString(ARG_CANCEL_BUTTON_TEXT)
            // Dismissing through a button does not count as a cancel, so onCancel is called
            // explicitly to notify onCancelListener the same way a back press does.
            builder.setNegativeButton(cancelButtonText) { dialog, _ ->
                this.onCancel(dialog)
            }

            return builder.create()
        }

        // When no activity is attached, a default Dialog without these texts and buttons is
        // returned.
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Reached both from the cancel button and from a cancel by back press or outside touch, since
     * isCancelable is true.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelListener?.onCancel(dialog)
    }

    /**
     * クーポン使用するか否かに関するユーザー操作後の処理を実行するためのリスナー
     */
    interface OnConfirmListener {
        /**
         * クーポン使用する場合に呼ばれる
         */
        fun onUseCouponConfirm()
    }

    companion object {
        /**
         * タイトル用のキー
         */
        private const val ARG_TITLE = "title"

        /**
         * メッセージ用のキー
         */
        private const val ARG_MESSAGE = "message"

        /**
         * 利用ボタンテキスト用のキー
         */
        private const val ARG_USE_BUTTON_TEXT = "useButtonText"

        /**
         * キャンセルボタンテキスト用のキー
         */
        private const val ARG_CANCEL_BUTTON_TEXT = "cancelButtonText"

        /**
         * 利用確認用のダイアログのインスタンスを生成する
         *
         * @param title タイトル
         * @param message メッセージ
         * @param useButtonText 利用ボタンテキスト
         * @param cancelButtonText キャンセルボタンテキスト
         * @return 生成したインスタンス
         */
        fun newInstance(
            title: String,
            message: String,
            useButtonText: String,
            cancelButtonText: String
        ): UseCouponConfirmDialogFragment {
            val fragment = UseCouponConfirmDialogFragment()

            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_USE_BUTTON_TEXT, useButtonText)
            args.putString(ARG_CANCEL_BUTTON_TEXT, cancelButtonText)

            // Only the texts are kept in the arguments; the listeners are not part of them.
            fragment.arguments = args

            return fragment
        }
    }
}
