/*
 * Checks the push history screen against the seeded server data. seedPushes reads the notification
 * histories the server holds. The first test derives the expected titles from them and follows the
 * push whose transition parameter is an https link. The second test sets NautilusApp.deletePushId
 * before opening the screen and expects the screen to consume it, record the deletion on the
 * server and list what remains.
 */
package com.seldedex.ma2.notification_ui

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListPagerActivity
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(MaTestRunner::class)
class PushBoxTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun seedPushes() = server.section("notification")["histories"] as List<Map<String, Any?>>

    @Test
    fun listsHistoryAndOpensHttpLinkInBrowser() {
        // Histories are read per device, so the screen opens only after the device id exists.
        waitUntil { NautilusNotification.getNotificationDeviceId() != null }
        // Notices tab: the normal pushes sent to every device, newest first.
        val expected = seedPushes().filter { it["pushType"] == "normal" && it["targetDeviceIds"] == null }
            .sortedByDescending { it["sentAt"] as String }.map { it["title"] }
        val activity = Robolectric.buildActivity(NautilusNotificationListPagerActivity::class.java,
            NautilusNotificationListPagerActivity.createIntent(app)).setup().get()
        val list = { activity.findViewById<RecyclerView>(R.id.notification_list) }
        fun titles() = (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(R.id.notification_item_title).text }
        // childCount counts only laid-out rows, so comparing the whole list assumes every expected
        // row fits on screen at once.
        waitUntil { list() != null && list().childCount == expected.size }
        assertEquals(expected, titles())

        // single requires exactly one history whose transition parameter starts with https:.
        val link = seedPushes().single { (it["transitionParameter"] as? String)?.startsWith("https:") == true }
        // The row is found by the link's position in expected, so the link push must be a normal
        // untargeted notice. Otherwise indexOf gives -1 and getChildAt returns null.
        list().getChildAt(expected.indexOf(link["title"])).performClick()
        // The click is expected to leave the browser intent as the next queued start.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link["transitionParameter"], opened.data.toString())
    }

    @Test
    fun pushChosenForDeletionLeavesTheHistory() {
        waitUntil { NautilusNotification.getNotificationDeviceId() != null }
        // As a screen opened from a push sets it when the member confirms deleting that push.
        NautilusApp.deletePushId = 101
        val activity = Robolectric.buildActivity(NautilusNotificationListPagerActivity::class.java,
            NautilusNotificationListPagerActivity.createIntent(app)).setup().get()
        val list = { activity.findViewById<RecyclerView>(R.id.notification_list) }
        fun titles() = (0 until list().childCount).map { list().getChildAt(it).findViewById<TextView>(R.id.notification_item_title).text }
        // The screen resets deletePushId to null once it has used it, so also waiting on null
        // ensures the deletion has run before the server state is read.
        waitUntil { NautilusApp.deletePushId == null && list() != null && list().childCount == 2 }
        assertEquals(listOf("キャンペーンのお知らせ", "営業時間変更のお知らせ"), titles())
        // The server records each deletion as device id, a colon, then the push id, which ties
        // push 101 to this device.
        assertEquals(setOf("${NautilusNotification.getNotificationDeviceId()}:101"), server.state["notification.deleted"])
    }
}
