/*
 * Checks the maintenance step of the splash screen against the test server. A system window ends
 * the task, an app-specific window lets the start go on to the version check, and a failed check
 * offers retry or finish. Each test puts its answer into server state before creating the splash.
 * It then waits for the dialog fragment under the shared tag and taps its buttons.
 */
package com.seldedex.ma2.app.maintenance

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.seldedex.ma2.R
import com.seldedex.ma2.app.SplashActivity
import com.seldedex.ma2.introduction.IntroductionActivity
import com.seldedex.ma2.start.AppDriver
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.ZonedDateTime

@RunWith(MaTestRunner::class)
class MaintenanceCheckTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The window runs from an hour ago to an hour ahead, so the current time always falls inside
     * it. The times are ISO-8601 strings with an offset.
     */
    private val now = ZonedDateTime.now()
    private val file = mapOf(
        "fromDatetime" to now.minusHours(1).toOffsetDateTime().toString(),
        "toDatetime" to now.plusHours(1).toOffsetDateTime().toString(),
        "maintenanceTitle" to "Maintenance now",
        "maintenanceMessage" to "Back soon"
    )

    /**
     * setup takes the splash to resumed; the check then runs without any further calls.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * All maintenance dialogs share this tag. The reified safe cast yields null when the fragment
     * there is of another type.
     */
    private inline fun <reified T : DialogFragment> SplashActivity.dialog(): T? =
        supportFragmentManager.findFragmentByTag("MAINTENANCE_DIALOG_TAG") as? T

    /** Taps a button; the dialog hands the tap on through the main looper. */
    private fun DialogFragment.press(which: Int) {
        (dialog as AlertDialog).getButton(which).performClick()
        // Runs the posted tap handling so its results are visible before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun clearEarlierChecks() {
        // The manager is a process-wide object: forget what earlier tests left in it.
        MAMaintenanceManager.isChecking.set(false)
        MAMaintenanceManager.resetMaintenanceState()
    }

    private fun dialogTexts() = AppDriver.shownDialogs().flatMap { d -> d.window?.decorView?.let { AppDriver.texts(it) }.orEmpty() }

    @Test
    fun systemMaintenanceShowsItsDialogAndClosingEndsTheTask() {
        server.state["maintenance.system"] = file
        val splash = splash()
        // Waits for the Dialog itself to show, not just for the fragment to be added.
        waitUntil(30_000) { splash.dialog<SystemMaintenanceDialogFragment>()?.dialog?.isShowing == true }
        val shown = splash.dialog<SystemMaintenanceDialogFragment>()!!.dialog as AlertDialog
        // The message line shows maintenanceMessage.
        assertEquals("Back soon", shown.findViewById<TextView>(android.R.id.message)!!.text.toString())

        splash.dialog<SystemMaintenanceDialogFragment>()!!.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun individualMaintenanceContinuesToTheVersionCheckAfterClosing() {
        server.state["maintenance.apps"] = mapOf("ma2-app-0001" to file)
        // This is an update-required answer, so the version check shows its dialog once it is
        // reached.
        server.state["versioning.android"] = mapOf("requiredVersion" to "99.0.0", "latestVersion" to "99.0.0")
        val splash = splash()
        waitUntil(30_000) { splash.dialog<IndividualMaintenanceDialogFragment>()?.dialog?.isShowing == true }
        val updateTitle = app.getString(R.string.ma2_app_update_required_dialog_title)
        // While the maintenance dialog is open, the version check has not run yet.
        assertFalse(dialogTexts().contains(updateTitle))

        splash.dialog<IndividualMaintenanceDialogFragment>()!!.press(DialogInterface.BUTTON_POSITIVE)
        waitUntil { dialogTexts().contains(updateTitle) }
        assertFalse(splash.isFinishing)
    }

    @Test
    fun failedCheckOffersRetryAndFinish() {
        // A string where a file object is expected makes the check fail.
        server.state["maintenance.system"] = "not a maintenance file"
        val splash = splash()
        waitUntil(30_000) { splash.dialog<MaintenanceCheckFailedDialogFragment>()?.dialog?.isShowing == true }

        // Retry checks again: still failing, the dialog comes back.
        val first = splash.dialog<MaintenanceCheckFailedDialogFragment>()!!
        first.press(DialogInterface.BUTTON_POSITIVE)
        // Requires a new fragment instance, so the first dialog still being up does not count.
        waitUntil { splash.dialog<MaintenanceCheckFailedDialogFragment>().let { it != null && it !== first && it.dialog?.isShowing == true } }
        assertFalse(splash.isFinishing)

        splash.dialog<MaintenanceCheckFailedDialogFragment>()!!.press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun retryAfterServerIsBackGoesOnWithTheStart() {
        server.state["maintenance.system"] = "not a maintenance file"
        val splash = splash()
        waitUntil(30_000) { splash.dialog<MaintenanceCheckFailedDialogFragment>()?.dialog?.isShowing == true }
        // The server answers normally again before the retry, so the start goes on to the
        // introduction.
        server.state.remove("maintenance.system")
        splash.dialog<MaintenanceCheckFailedDialogFragment>()!!.press(DialogInterface.BUTTON_POSITIVE)
        // peek does not consume the recorded start, so it can be polled repeatedly.
        waitUntil { shadowOf(splash).peekNextStartedActivity()?.component?.className == IntroductionActivity::class.java.name }
    }
}
