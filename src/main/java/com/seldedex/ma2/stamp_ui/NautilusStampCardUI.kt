/*
 * Holds the stamp card module's shared settings: the router whose screens the app registers, the
 * config texts, the optional prize action handler and the check-in method. Every config property
 * is a configValue delegate. Each read looks up the app config key made of the "ma_stampcard_"
 * prefix and the property name. It falls back to the default given here when the key is unset or
 * unreadable, or, for the check-in method, when the value matches no enum name.
 */
package com.seldedex.ma2.stamp_ui

import com.seldedex.ma2.stamp_ui.view.NautilusStampCardPrizeActionHandler

/**
 * スタンプカード画面の入口: 画面の登録先 ([router])、文言 ([config])、特典のアクション、チェックイン方式.
 */
object NautilusStampCardUI {
    /**
     * The QR code reader screen is the one routeQrCodeReader opens, so the app must register an
     * activity for it before that is called.
     */
    val router = NautilusScreenRouter(NautilusStampCardScreenType.QR_CODE_READER)

    val config = NautilusStampCardUIConfig()

    /** Acts on an exchanged prize (e.g. opens the coupon it gives); null shows dialogs without a link. */
    var actionHandler: NautilusStampCardPrizeActionHandler? = null

    /** App config value "ma_stampcard_checkInMethod" (a [NautilusStampCheckInMethod] name), else QR_CODE. */
    val checkInMethod by configValue("ma_stampcard_", NautilusStampCheckInMethod.QR_CODE) { value ->
        NautilusStampCheckInMethod.values().firstOrNull { it.name == value.stringValue }
    }
}

/**
 * Keys of the router: createIntent returns an intent for a value only after an activity has been
 * registered for it.
 */
enum class NautilusStampCardScreenType {
    STAMP_CARD_LIST,
    STAMP_CARD_DETAIL,
    QR_CODE_READER
}

/** QR_CODE: the code alone; QR_CODE_PLUS_GPS: the user's location is fetched first and sent with it. */
enum class NautilusStampCheckInMethod {
    /**
     * The default of checkInMethod when the config value is missing or matches no name exactly.
     */
    QR_CODE,
    QR_CODE_PLUS_GPS
}

/**
 * スタンプカード画面の文言. Each text is the app config value "ma_stampcard_<name>" when set, else the default here.
 */
class NautilusStampCardUIConfig internal constructor() {
    /**
     * The property name forms the key, so renaming a property here changes the config key it
     * reads; e.g. listScreenTitle reads "ma_stampcard_listScreenTitle".
     */
    private fun text(default: String) = configValue("ma_stampcard_", default) { it.stringValue }

    val listScreenTitle by text("Stamp cards")
    val listLoadingText by text("Loading…")
    val listLoadErrorTitle by text("Could not load")
    val listLoadErrorMessage by text("Check your connection and try again.")
    val listReloadButtonText by text("Reload")
    val listEmptyStateTitle by text("No stamp cards")
    val listEmptyStateMessage by text("There are no stamp cards right now.")
    /**
     * A boolean setting rather than a text: whether the empty list state offers the reload button.
     */
    val listEmptyStateShowReloadButton by configValue("ma_stampcard_", true) { it.boolean }
    /**
     * Formatted with the current number of stamps, then the total; e.g. 3 and 10 give "3 / 10
     * stamps".
     */
    val listStampCountFormat by text("%1\$d / %2\$d stamps")

    val detailScreenTitle by text("Stamp card")
    val detailLoadingText by text("Loading…")
    val detailLoadErrorTitle by text("Could not load")
    val detailLoadErrorMessage by text("Check your connection and try again.")
    val detailReloadButtonText by text("Reload")
    val detailErrorDialogTitle by text("Error")
    val detailErrorDialogCloseButtonText by text("Close")
    val detailErrorDialogNoContentMessage by text("This stamp card is no longer available.")
    val detailErrorDialogLoadErrorMessage by text("The stamp card could not be loaded.")
    val detailDeleteNotificationHistoryConfirmText by text("This stamp card has ended. Delete its notification from the history?")
    /**
     * A date pattern rather than a text; the list screen also uses this start format for each
     * row's period.
     */
    val detailPublishStartDatetimeFormat by text("uuuu/MM/dd")
    val detailPublishEndDatetimeFormat by text("uuuu/MM/dd")
    val detailPublishPeriodPrefix by text("Period: ")
    val detailPublishPeriodInfix by text(" - ")
    val detailPrizeExchangeEnableText by text("You have prizes to exchange")
    val detailPrizeListHeaderText by text("Prizes")
    /**
     * %d takes the number of stamps a prize requires, e.g. 5 gives "5 stamps".
     */
    val detailPrizeRequiredStampsFormat by text("%d stamps")
    val detailPrizeRemainingCountFormat by text("Exchangeable: %d")
    val detailPrizeExchangeButtonText by text("Exchange")
    val detailCheckinButtonText by text("Check in")
    val detailQrCodeReaderTitle by text("Check in")
    val detailQrCodeReaderDescription by text("Scan the QR code at the store.")
    val checkInPrizeDialogTitle by text("You got a prize!")

    val exchangePrizeConfirmDialogTitle by text("Exchange prize")
    val exchangePrizeConfirmDialogMessage by text("Exchange this prize now?")
    val exchangePrizeConfirmDialogExchangeButtonText by text("Exchange")
    val exchangePrizeConfirmDialogCancelButtonText by text("Cancel")
    val exchangePrizeSuccessDialogTitle by text("Prize exchanged")
    val exchangePrizeSuccessDialogMessage by text("Your prize has been exchanged.")
    val exchangePrizeSuccessDialogCloseButtonText by text("Close")
    val exchangePrizeErrorDialogTitle by text("Exchange failed")
    val exchangePrizeErrorDialogMessage by text("The prize could not be exchanged.")
    val exchangePrizeErrorDialogCloseButtonText by text("Close")

    val checkinErrorDialogTitle by text("Check-in failed")
    val checkinErrorDialogMessage by text("The check-in could not be completed.")
    val checkinErrorDialogCloseButtonText by text("Close")
    val checkinIntervalFailureErrorDialogTitle by text("Check-in failed")
    val checkinIntervalFailureErrorDialogMessage by text("You have already checked in. Please try again later.")
    val checkinIntervalFailureErrorDialogCloseButtonText by text("Close")
    val checkinGetLocationInfoErrorDialogTitle by text("Location unavailable")
    val checkinGetLocationInfoErrorDialogMessage by text("Your location could not be obtained. Allow location access and try again.")
    val checkinGetLocationInfoErrorDialogCloseButtonText by text("Close")
    val qrCodeReaderReadErrorDialogTitle by text("Read error")
    val qrCodeReaderReadErrorDialogMessage by text("The code could not be read.")
    val qrCodeReaderReadErrorDialogCloseButtonText by text("Close")
    /**
     * A boolean setting read with the same prefix; it is false unless the app config sets it.
     */
    val qrCodeReaderEnableContinuousReadIfReadError by configValue("ma_stampcard_", false) { it.boolean }
}
