/*
 * Follows a push from delivery to the screen it routes to. A data message is delivered through the
 * FirebaseMessaging test hook. The single posted notification's tap intent is checked to target
 * SplashActivity with launch params built from the push keys. AppDriver then launches that intent
 * and steps through the app until the notification list opens.
 */
package com.seldedex.ma2.notification

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.FirebaseMessaging
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.app.SplashActivity
import com.seldedex.ma2.apputil.LaunchedParams
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListPagerActivity
import com.seldedex.ma2.start.AppDriver
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.startProcessLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class PushDeliveryTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun pushTapOpensSplashThenItsRoute() {
        // The permission is granted first so that posting the notification is not blocked. Without
        // it, allNotifications would be empty and single below would throw.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        startProcessLifecycle()
        // Delivered while the app process starts: the tap below is a cold start from the notification.
        FirebaseMessaging.getInstance().deliver(app, mapOf(
            NautilusNotificationHandler.KEY_PUSH_ID to "101",
            NautilusNotificationHandler.KEY_PUSH_ID_TYPE to "normal",
            NautilusNotificationHandler.KEY_TITLE to "新しいクーポンが届きました",
            NautilusNotificationHandler.KEY_BODY to "今週末に使えるクーポンをお届けします。",
            NautilusNotificationHandler.KEY_COMMAND to "pushbox",
        ))

        // single requires exactly one notification from this one delivery.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap: Intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        // The tap carries the command, push id, id type and title in that order, while the body
        // key takes no part in LaunchedParams.
        assertEquals(LaunchedParams("pushbox", "101", "normal", "新しいクーポンが届きました"), LaunchedParams.fromBundle(tap.extras))

        // Through onboarding as a member would, then the push's route opens by itself.
        val driver = AppDriver(user = true)
        driver.launch(tap)
        // Either screen ends the first run, because the route may already have opened by the time
        // onboarding finishes.
        assertTrue(driver.run(60_000) { it is MainActivity || it is NautilusNotificationListPagerActivity })
        // With user cleared, the second run must end on the notification list, whichever screen
        // the first run stopped on.
        driver.user = false
        assertTrue(driver.run(10_000) { it is NautilusNotificationListPagerActivity })
    }
}
