/*
 * Observes the detail view model's check-in outcome as a pair of a success flag and the
 * auto-exchanged prizes. A successful check-in without prizes goes straight to reloading the card.
 * One with prizes first logs an analytics event, then shows the prize dialog, whose listener
 * reloads the card when it closes. Either way, the reload runs with the fragment's isCheckInUpdate
 * flag set.
 */
package com.seldedex.ma2.stamp_ui.view

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.stamp.StampPrizeExchangeResult
import kotlin.collections.emptyList

/**
 * Acts only when first is true. second holds the prizes to show in the dialog.
 */
internal class CheckInPrizeObserver(private val stampCardId: Int, private val fragment: NautilusStampCardDetailViewFragment) : (Pair<Boolean, List<StampPrizeExchangeResult>?>?) -> Unit {
    override fun invoke(pair: Pair<Boolean, List<StampPrizeExchangeResult>?>?) {
        // A null pair or a false flag does nothing, so no dialog and no reload start here.
        if (pair != null && pair.first) {
            val stampPrizeManualDetailList =
                if (pair.second.isNullOrEmpty()) {
                    updateStampCardAndCheckComplete(fragment, stampCardId)
                    return
                } else {
                    // This fallback is never reached, because second was just checked to be
                    // non-empty.
                    pair.second ?: emptyList()
                }

            // 特典自動引き換え結果をアナリティクスに送信する
             NautilusAnalytics.sendEvent(
                NautilusBasicAnalyticsEvent.ShowStampCardPrizeAutoExchangeDialog(
                    stampCardId,
                    fragment.currentStampCard?.stampCardTitle,
                    stampPrizeManualDetailList.mapNotNull { it.prizeId },
                    stampPrizeManualDetailList.mapNotNull { it.prizeTitle }
                )
            )

            // The same list feeds the dialog and its listener, so a tapped prize id is looked up
            // among exactly the results shown.
            fragment.showPrizeDialog(
                stampPrizeManualDetailList,
                CheckInPrizeDialogListener(fragment, stampCardId, stampPrizeManualDetailList)
            )
        }
    }

    companion object {
        fun updateStampCardAndCheckComplete(fragment: NautilusStampCardDetailViewFragment, stampCardId: Int) {
            // The flag is set before the fetch starts, so it is already in place when the reloaded
            // card arrives.
            fragment.isCheckInUpdate = true
            fragment.viewModel.fetchStampCard(stampCardId)
        }
    }
}
