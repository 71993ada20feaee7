package com.seldedex.ma2.messaging

import java.net.URL

/**
 * Carries out the action of an in-app message's button.
 */
interface NautilusTransactionListener {
    /** Opens the app route [transitionParams]. */
    fun invokeInAppTransition(transitionParams: String)

    /** Opens [url]; called unless [isAppHandlingTransactUrl] says the app opens it by itself. */
    fun transactUrl(url: URL)

    fun isAppHandlingTransactUrl(url: URL): Boolean
}
