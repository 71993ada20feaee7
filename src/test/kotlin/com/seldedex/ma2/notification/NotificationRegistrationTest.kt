/*
 * Checks notification device registration. Once the SDK reports a notification device id, the
 * server must hold exactly one device with that id and the current messaging token. A stored
 * install id left in preferences is sent for registration, and the SDK adopts the device id the
 * server returns for it.
 */
package com.seldedex.ma2.notification

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.FirebaseMessaging
import com.seldedex.ma2.R
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.notificationDevices
import stubs.server.notificationRegistrations

@RunWith(MaTestRunner::class)
class NotificationRegistrationTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun startRegistersTheDevice() {
        // The device id appears only after registration, so the server is read only after this
        // wait.
        waitUntil { NautilusNotification.getNotificationDeviceId() != null }
        // single fails if no device, or more than one, carries this id.
        val device = server.notificationDevices().single { it["deviceId"] == NautilusNotification.getNotificationDeviceId() }
        assertEquals(FirebaseMessaging.getInstance().token, device["token"])
    }

    @Test
    fun storedInstallIdIsMigratedInstead() {
        // Written before the SDK finishes starting, as an older app would have left it.
        context.getSharedPreferences(context.getString(R.string.ma2_app_package_name), Context.MODE_PRIVATE)
            .edit().putString("INSTALL_ID", "install-legacy-0001").commit()
        // The preference was written with commit, which returns only after the write, so it is in
        // place before this wait.
        waitUntil { NautilusNotification.getNotificationDeviceId() != null }
        assertEquals("device-legacy-1", NautilusNotification.getNotificationDeviceId())
        // Exactly one registration was made, and it carried the stored install id.
        assertEquals(listOf("install-legacy-0001"), server.notificationRegistrations().map { it["installId"] })
    }
}
