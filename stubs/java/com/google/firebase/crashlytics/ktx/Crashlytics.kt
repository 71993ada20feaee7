// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which is not on Maven
// Central: keeps the collection switch the app sets and logs it; nothing is sent anywhere.
package com.google.firebase.crashlytics.ktx

import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseCrashlytics internal constructor() {
    /**
     * Starts false, whereas real Crashlytics collection is on by default.
     */
    var isCrashlyticsCollectionEnabled: Boolean = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
        Log.i("Crashlytics", "collection enabled: $enabled")
    }
}

private val instance = FirebaseCrashlytics()

val Firebase.crashlytics: FirebaseCrashlytics
    get() = instance
