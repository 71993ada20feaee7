/*
 * Holds the stamp rally module's single router and text configuration, which the list and detail
 * activities read. The router opens screens by NautilusStampRallyScreenType and also routes the QR
 * reader.
 */
package com.seldedex.ma2.stamp_rally_ui

import com.seldedex.ma2.stamp_ui.NautilusScreenRouter
import com.seldedex.ma2.stamp_ui.configValue

/**
 * スタンプラリー画面の入口: 画面の登録先 ([router]) と文言 ([config]).
 */
object NautilusStampRallyUI {
    val router = NautilusScreenRouter(NautilusStampRallyScreenType.QR_CODE_READER)

    val config = NautilusStampRallyUIConfig()
}

enum class NautilusStampRallyScreenType {
    STAMP_RALLY_LIST,
    STAMP_RALLY_DETAIL,
    STAMP_RALLY_SPOT_LIST,
    QR_CODE_READER
}

/**
 * スタンプラリー画面の文言. Each text is the app config value "ma_stamprally_<name>" when set, else the default here.
 */
class NautilusStampRallyUIConfig internal constructor() {
    /**
     * Builds each text delegate from the shared prefix and its default, reading the config entry
     * through stringValue.
     */
    private fun text(default: String) = configValue("ma_stamprally_", default) { it.stringValue }

    val listScreenTitle by text("Stamp rallies")
    val detailScreenTitle by text("Stamp rally")
    val spotListScreenTitle by text("Spots")
    val loadingText by text("Loading…")
    val loadErrorTitle by text("Could not load")
    val loadErrorMessage by text("Check your connection and try again.")
    val reloadButtonText by text("Reload")
    val emptyStateTitle by text("No stamp rallies")
    val emptyStateMessage by text("There are no stamp rallies right now.")
    /**
     * This date pattern is passed, together with publishPeriodInfix, to periodText for the start
     * and end dates.
     */
    val publishDatetimeFormat by text("uuuu/MM/dd")
    val publishPeriodInfix by text(" - ")
    val stampNumberTitle by text("Visited spots")
    /**
     * The arguments are positional: visited spots first, total second, e.g. 3 and 10 give "3 /
     * 10". A replacement text must keep compatible specifiers, or String.format throws.
     */
    val stampNumberFormat by text("%1\$d / %2\$d")
    val prizeHeaderTitle by text("Prizes")
    /**
     * Filled with requiredNumberOfSpots, e.g. 5 gives "Visit 5 spots".
     */
    val prizeRequiredSpotsFormat by text("Visit %d spots")
    val prizeAchievedText by text("Achieved")
    val checkinButtonText by text("Check in")
    val spotListButtonText by text("Spot list")
    val spotVisitedText by text("Visited")
    val spotNotVisitedText by text("Not visited")
    val qrCodeReaderTitle by text("Check in")
    val qrCodeReaderDescription by text("Scan the QR code at the spot.")
    val checkinSuccessDialogTitle by text("Checked in")
    /**
     * Filled with the checked-in spot's name; the next format then adds one line per achieved
     * prize.
     */
    val checkinSuccessDialogMessageFormat by text("You visited %s.")
    val checkinPrizeAchievedFormat by text("Prize achieved: %s")
    val checkinErrorDialogTitle by text("Check-in failed")
    val checkinErrorDialogMessage by text("The check-in could not be completed.")
    /**
     * Shown when no location could be obtained or no provider exists, before the reader opens.
     */
    val checkinLocationErrorDialogMessage by text("Your location could not be obtained. Allow location access and try again.")
    val codeReadErrorDialogMessage by text("The code could not be read.")
    val dialogCloseButtonText by text("Close")
}
