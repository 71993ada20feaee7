/*
 * Stores the error dialog texts in a fragment's arguments, offered both as a plain function and as
 * an extension that delegates to it.
 */
package com.seldedex.ma2.view

import android.os.Bundle

/**
 * Puts the title, message and close button text into [fragment]'s arguments (read by
 * [NautilusErrorDialogFragment.onCreateDialog]) and returns the same fragment.
 */
fun <T : NautilusErrorDialogFragment> buildNautilusErrorDialogFragment(
    fragment: T,
    title: String?,
    message: String?,
    closeButtonText: String?
): T {
    // Existing arguments are kept and only the three keys are overwritten; a null text is stored
    // as null.
    fragment.arguments = (fragment.arguments ?: Bundle()).apply {
        putString("title", title)
        putString("message", message)
        putString("closeButtonText", closeButtonText)
    }
    // Returning the same instance lets the call be chained.
    return fragment
}

/**
 * The same on a receiver: `SomeErrorDialogFragment().buildNautilusErrorDialogFragment(...)`.
 */
@JvmName("buildOnReceiver")
fun <T : NautilusErrorDialogFragment> T.buildNautilusErrorDialogFragment(
    title: String?,
    message: String?,
    closeButtonText: String?
): T = buildNautilusErrorDialogFragment(this, title, message, closeButtonText)
