/*
 * Callback contract for the host app: both methods get the stamp card and the exchange result of a
 * prize, one supplying a button title, the other acting on the prize.
 */
package com.seldedex.ma2.stamp_ui.view

import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.StampPrizeExchangeResult

/** Set by the app as NautilusStampCardUI.actionHandler to act on exchanged prizes. */
interface NautilusStampCardPrizeActionHandler {
    /** Title of the success dialog's button that opens the exchanged prize. */
    fun provideShowPrizeButtonTitle(stampCard: StampCard, prizeInfo: StampPrizeExchangeResult): String

    fun handleStampCardPrize(stampCard: StampCard, prizeInfo: StampPrizeExchangeResult)
}
