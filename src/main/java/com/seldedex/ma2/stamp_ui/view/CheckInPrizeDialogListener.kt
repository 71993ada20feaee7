/*
 * Connects the check-in prize dialog back to the detail fragment. Closing the dialog reloads the
 * card through CheckInPrizeObserver. A prize tap looks up the matching exchange result and hands
 * it, with the loaded card, to the app's action handler.
 */
package com.seldedex.ma2.stamp_ui.view

import com.seldedex.ma2.stamp.StampPrizeExchangeResult
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI

class CheckInPrizeDialogListener(private val fragment: NautilusStampCardDetailViewFragment, private val stampCardId: Int, private val stampPrizeExchangeResultList: List<StampPrizeExchangeResult>) : NautilusCheckInPrizeDialogFragment.CheckInPrizeListener {
    override fun onCheckInSucceeded() {
        // Sets the fragment's check-in flag before reloading, the same path a check-in that earned
        // no prize takes.
        CheckInPrizeObserver.updateStampCardAndCheckComplete(fragment, stampCardId)
    }

    /**
     * The tap does nothing if there is no action handler, no loaded card, or no result in this
     * list with the tapped id.
     */
    override fun onPrizeClick(prizeId: Int) {
        // タップされた特典をアクションハンドラに渡す
        val prizeActionHandler = NautilusStampCardUI.actionHandler ?: return
        val stampCard = fragment.viewModel.stampCard.value ?: return
        // If several results share an id, the first one in list order is used.
        val stampPrizeResult = stampPrizeExchangeResultList.firstOrNull { it.prizeId == prizeId } ?: return

        prizeActionHandler.handleStampCardPrize(stampCard, stampPrizeResult)
    }
}
