// Stand-in for the Firebase KTX entry object (com.google.firebase.ktx.Firebase), which is not on
// Maven Central: only the receiver that the crashlytics extension hangs on.
package com.google.firebase.ktx

object Firebase
