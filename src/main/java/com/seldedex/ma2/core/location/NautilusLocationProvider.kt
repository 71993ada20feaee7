/*
 * Lets a resumed activity supply the user's location asynchronously, answering each request
 * through one of the two Callback methods.
 */
package com.seldedex.ma2.core.location

import android.location.Location

/**
 * Implemented by an activity that can supply the user's location; while such an activity is
 * resumed, NautilusApp.locationProvider returns it.
 */
interface NautilusLocationProvider {
    fun requestUpdateUserLocation(callback: Callback)

    interface Callback {
        fun onSuccessUpdateLocation(location: Location)

        fun onFailureUpdateLocation(cause: Exception?)
    }
}
