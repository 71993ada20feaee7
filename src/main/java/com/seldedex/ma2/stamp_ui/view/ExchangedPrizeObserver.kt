/*
 * Turns each exchange result posted by the detail fragment's view model into one dialog. A success
 * logs an analytics event. It then shows a plain dialog, or, when both the current card and an
 * action handler exist, one with a link button titled by the handler. A failure shows the error
 * dialog. Every dialog reloads the card through the view model when it is dismissed, whichever
 * button or cancel closes it.
 */
package com.seldedex.ma2.stamp_ui.view

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.StampPrizeExchangeResult
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI

/**
 * Handles the result of a manual prize exchange. Null means there is nothing pending, and it is
 * also the value written back after each dialog is shown.
 */
internal class ExchangedPrizeObserver(private val stampCardId: Int, private val fragment: NautilusStampCardDetailViewFragment) : (Result<StampPrizeExchangeResult>?) -> Unit {
    override fun invoke(result: Result<StampPrizeExchangeResult>?) {
        if (result == null) return

        if (result.isSuccess) {

            // getOrThrow cannot throw here, because this branch runs only on success.
            val prizeInfo = result.getOrThrow()
            // Read once, so the analytics event, the check below and the link button all use the
            // same card, which may be null if none is loaded.
            val stampCard = fragment.currentStampCard

            NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowStampCardExchangeSuccessDialog(
                    stampCardId,
                    stampCard?.stampCardTitle,
                    prizeInfo.prizeId,
                    prizeInfo.prizeTitle))

            // Read when the result arrives, so a handler set after the fragment started is still
            // used.
            val prizeActionHandler = NautilusStampCardUI.actionHandler

            // Both the card and the handler are needed, to build the link button title and to act
            // on a tap.
            if (stampCard == null || prizeActionHandler == null) {
                // PrizeActionHandlerがないか、スタンプカードがnullの場合はリンクなしのダイアログにする
                AlertDialog.Builder(fragment.requireActivity())
                    .setTitle(NautilusStampCardUI.config.exchangePrizeSuccessDialogTitle)
                    .setMessage(NautilusStampCardUI.config.exchangePrizeSuccessDialogMessage)
                    .setPositiveButton(NautilusStampCardUI.config.exchangePrizeSuccessDialogCloseButtonText, null)
                    .setCancelable(true)
                    .setOnDismissListener {
                        // Every dismissal path, on success or failure, reloads the card so the
                        // shown stamps and prizes reflect the exchange.
                        fragment.viewModel.fetchStampCard(stampCardId)
                    }
                    .create()
                    .show()

                // The result is cleared before returning so it does not open a second dialog when
                // observed again. The null that follows is skipped at the top.
                fragment.viewModel.exchangedPrizeInfo.value = null
                return
            }

            // 特典を表示するボタンのタイトル（リンクとする）
            val buttonTitle = prizeActionHandler.provideShowPrizeButtonTitle(stampCard, prizeInfo)

            // Close sits on the negative button and the link on the positive one. Both close the
            // dialog, so both lead to the reload.
            val builder = AlertDialog.Builder(fragment.requireActivity())
                .setTitle(NautilusStampCardUI.config.exchangePrizeSuccessDialogTitle)
                .setMessage(NautilusStampCardUI.config.exchangePrizeSuccessDialogMessage)
                .setNegativeButton(NautilusStampCardUI.config.exchangePrizeSuccessDialogCloseButtonText, null)
                .setPositiveButton(buttonTitle) { dialog, _ ->
                    onPrizeLinkTapped(prizeActionHandler, stampCard, prizeInfo, dialog)
                }
                .setOnDismissListener { fragment.viewModel.fetchStampCard(stampCardId) }
                .setCancelable(true)
            // The dialog is shown before the value is cleared; clearing does not close it, it only
            // stops a repeat.
            builder.create().show()
            // 交換した特典情報をクリアする
            fragment.viewModel.exchangedPrizeInfo.value = null
        }

        // isSuccess and isFailure are mutually exclusive, so each result shows only one of the two
        // dialogs.
        if (result.isFailure) {
            // A failure carries no prize, so the error dialog has no link and needs neither a card
            // nor a handler.
            AlertDialog.Builder(fragment.requireActivity())
                .setTitle(NautilusStampCardUI.config.exchangePrizeErrorDialogTitle)
                .setMessage(NautilusStampCardUI.config.exchangePrizeErrorDialogMessage)
                .setPositiveButton(NautilusStampCardUI.config.exchangePrizeErrorDialogCloseButtonText, null)
                .setCancelable(true)
                .setOnDismissListener { fragment.viewModel.fetchStampCard(stampCardId) }
                .create()
                .show()

            // Cleared as on the success paths, so an observer that sees the value again finds
            // null.
            fragment.viewModel.exchangedPrizeInfo.value = null
        }
    }

    /**
     * 交換済みの特典へのリンクがタップされた時の処理
     */
    private fun onPrizeLinkTapped(
        prizeActionHandler: NautilusStampCardPrizeActionHandler,
        stampCard: StampCard,
        prizeInfo: StampPrizeExchangeResult,
        dialogInterface: DialogInterface) {
        // The tap is logged before the handler runs. The button press also closes the dialog,
        // which triggers the dismiss listener's reload.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapStampCardExchangeSuccessLinkInDialog())
        // The handler receives the card and result captured when the dialog was built, not those
        // of a later reload.
        prizeActionHandler.handleStampCardPrize(stampCard, prizeInfo)
    }
}
