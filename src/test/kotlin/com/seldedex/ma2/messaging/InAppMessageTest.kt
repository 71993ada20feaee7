package com.seldedex.ma2.messaging

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import androidx.test.core.app.ApplicationProvider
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
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun actionButtonInvokesTheTransition() {
        waitUntil { NautilusConfig.moduleStatus != NautilusModuleStatus.UNINITIALIZED }
        Robolectric.buildActivity(Activity::class.java).setup()
        NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapInformation())
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertEquals(NautilusNotificationListPagerActivity::class.java.name, started.last())
    }
}
