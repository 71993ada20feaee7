/*
 * Checks that an in-app message raised by an analytics event opens the notification list when its
 * action button is pressed. A plain activity is started, the TapInformation event is sent, the
 * latest alert dialog's positive button is clicked, and the started activities are drained until
 * at least one has appeared.
 */
package com.seldedex.ma2.messaging

import android.app.Activity
import android.content.DialogInterface
import org.robolectric.RuntimeEnvironment
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListPagerActivity
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.waitUntil
import custom.analytics.CustomAnalyticsEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(MaTestRunner::class)
class InAppMessageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun actionButtonInvokesTheTransition() {
        // The event is sent only after config has loaded.
        waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED }
        Robolectric.buildActivity(Activity::class.java).setup()
        NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformation())
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = mutableListOf<String?>()
        // generateSequence stops when nextStartedActivity returns null, so each poll drains every
        // queued start. mapTo appends their class names to started, which keeps growing across
        // polls.
        waitUntil { generateSequence { shadowOf(app).nextStartedActivity }.mapTo(started) { it.component?.className }.isNotEmpty() }
        // Only the last start is checked, so any earlier start left in the queue does not affect
        // the result.
        assertEquals(NautilusNotificationListPagerActivity::class.java.name, started.last())
    }
}
