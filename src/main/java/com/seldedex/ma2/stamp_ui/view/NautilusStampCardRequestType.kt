/*
 * Gives each detail-screen request a plain Int, so that results can carry it, and maps an Int back
 * to its type. An unknown value maps to null.
 */
package com.seldedex.ma2.stamp_ui.view

/** Requests of the stamp card detail screen, as carried in its request result events. */
enum class NautilusStampCardRequestType(val typeValue: Int) {
    GET_STAMP_CARD_LIST(0),
    CHECK_IN(1),
    EXCHANGE_PRIZE(2);

    companion object {
        fun fromTypeValue(typeValue: Int): NautilusStampCardRequestType? = values().firstOrNull { it.typeValue == typeValue }
    }
}

/** The code reader could not read a code. */
class NautilusStampCardCodeDetectionErrorException(cause: Throwable? = null) : Exception(cause)
