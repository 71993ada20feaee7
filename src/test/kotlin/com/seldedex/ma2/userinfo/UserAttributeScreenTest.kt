/*
 * Tests the member attribute and survey screen against the server. It covers loading stored values
 * into spinners and survey groups, required-item checks, uploads, and the result the activity
 * finishes with. Uploads land in server.state under userInfo.attributes and userInfo.answers, each
 * keyed by the identify pid, and uploaded reads them back. An analytics plugin added before each
 * test records event names into events, so a test can check what was sent.
 */
package com.seldedex.ma2.userinfo

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsPlugin
import com.seldedex.ma2.app.UserAttributeActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.waitUntil
import com.seldedex.ma2.view.NautilusCheckBoxGroup
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import com.seldedex.ma2.view.NautilusSpinnerGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(MaTestRunner::class)
@Suppress("UNCHECKED_CAST")
class UserAttributeScreenTest {
    /**
     * Fresh for each test instance. The plugin added in waitForSdk fills it.
     */
    private val events = mutableListOf<String>()

    @Before
    fun waitForSdk() {
        // The screen's requests need a ready config and a pid.
        waitUntil { NautilusConfig.isReady() && NautilusIdentify.pid != null }
        // Each test adds another plugin to the analytics singleton, and only the plugin from this
        // instance writes to this list.
        NautilusAnalytics.addPlugin(object : NautilusAnalyticsPlugin {
            override val name = "test"
            override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) { events += eventName }
            override fun sendUserProperty(userProperties: Map<String, String?>) {}
        })
    }

    /** Opens the screen and waits until the member's data is on it. */
    private fun open(): UserAttributeActivity {
        val activity = Robolectric.buildActivity(UserAttributeActivity::class.java,
            UserAttributeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // The survey container fills only after the load, so a non-empty container marks the
        // screen as loaded.
        waitUntil { activity.findViewById<LinearLayout>(R.id.enquete_container).childCount > 0 }
        return activity
    }

    /**
     * Survey items are direct children of enquete_container, in the order shown.
     */
    private fun enquete(activity: Activity, i: Int) = activity.findViewById<LinearLayout>(R.id.enquete_container).getChildAt(i)

    /** The birth year (0) or month (1) spinner. */
    private fun birth(activity: Activity, i: Int) =
        (activity.findViewById<LinearLayout>(R.id.edit_user_info_container).getChildAt(1) as LinearLayout).getChildAt(i * 2) as Spinner

    /** What the member uploaded to [key] ("userInfo.attributes" / "userInfo.answers"). */
    private fun uploaded(key: String) = (server.state[key] as Map<*, *>?)?.get(NautilusIdentify.pid) as Map<String, Any?>?

    private fun NautilusSpinnerGroup.selectedText() = spinnerAdapter?.getItem(selectedIndex!!)

    @Test
    fun storedAttributeAndActiveSurveyAppearSelected() {
        val activity = open()
        // Birth year, month, gender and prefecture come from the seeded stored attributes.
        assertEquals("1990", birth(activity, 0).selectedItem)
        assertEquals("5", birth(activity, 1).selectedItem)
        assertEquals("女性", activity.findViewById<NautilusSpinnerGroup>(R.id.user_gender_spinner_group).selectedText())
        assertEquals("東京都", activity.findViewById<NautilusSpinnerGroup>(R.id.user_prefecture_spinner_group).selectedText())
        // The expired third survey is left out.
        assertEquals(3, activity.findViewById<LinearLayout>(R.id.enquete_container).childCount)
        assertEquals("月1回程度", (enquete(activity, 0) as NautilusSpinnerGroup).selectedText())
        assertEquals(listOf(0), (enquete(activity, 1) as NautilusCheckBoxGroup).selectedIndices)
        // The third shown survey has no stored answer, so its spinner stays on the prompt entry.
        assertEquals("選択してください", (enquete(activity, 2) as NautilusSpinnerGroup).selectedText())
    }

    @Test
    fun unansweredRequiredItemShowsDialogAndUploadsNothing() {
        val activity = open()
        // Only gender changes, so the unanswered required survey item must block every upload.
        activity.findViewById<NautilusSpinnerGroup>(R.id.user_gender_spinner_group).setSelection(1)
        activity.findViewById<Button>(R.id.register_user_attribute_button).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("ENQUETE_NOT_SATISFY") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("ENQUETE_NOT_SATISFY") as NautilusErrorDialogFragment
        assertEquals("未回答のアンケートがあります", dialog.requireArguments().getString("title"))
        // The message lists each unanswered required item after a newline.
        assertEquals("以下の項目は回答必須です\n旅行の頻度", dialog.requireArguments().getString("message"))
        // Neither key holds anything for this pid, so nothing was sent.
        assertNull(uploaded("userInfo.attributes"))
        assertNull(uploaded("userInfo.answers"))
    }

    @Test
    fun registeringUploadsNewValuesAndSendsEvent() {
        val activity = open()
        // Selection 1 is chosen on gender and on the third shown survey.
        activity.findViewById<NautilusSpinnerGroup>(R.id.user_gender_spinner_group).setSelection(1)
        (enquete(activity, 2) as NautilusSpinnerGroup).setSelection(1)
        activity.findViewById<Button>(R.id.register_user_attribute_button).performClick()
        // The activity finishes once the uploads are done, so server state is final after this
        // wait.
        waitUntil { activity.isFinishing }
        val attribute = uploaded("userInfo.attributes")!!
        assertEquals("male", attribute["gender"])
        // The prefecture is sent with the attributes even though it was not changed, as code 13.
        assertEquals(13, attribute["prefectureCode"])
        val answers = uploaded("userInfo.answers") as Map<String, Map<String, Map<String, Any?>>>
        // Answers nest by two string ids down to selectedOptionId. Option 1 is the choice made in
        // the third shown survey.
        assertEquals(1, answers["2"]!!["1"]!!["selectedOptionId"])
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue("tap member attribute register" in events)
        // The next load gives the uploaded values back.
        assertEquals("男性", open().findViewById<NautilusSpinnerGroup>(R.id.user_gender_spinner_group).selectedText())
    }

    @Test
    fun surveyOnlyChangeUploadsTheAnswersAlone() {
        val activity = open()
        (enquete(activity, 2) as NautilusSpinnerGroup).setSelection(1)
        activity.findViewById<Button>(R.id.register_user_attribute_button).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(1, (uploaded("userInfo.answers") as Map<String, Map<String, Map<String, Any?>>>)["2"]!!["1"]!!["selectedOptionId"])
        // The attributes did not change, so no attribute upload happens at all.
        assertNull(uploaded("userInfo.attributes"))
    }

    @Test
    fun registerStaysOffWhileTheMemberDataLoads() {
        val loaded = CountDownLatch(1)
        // The attributes map's get blocks for up to 10 s until the latch opens. This holds back
        // the server's load answer while the screen is checked.
        server.state["userInfo.attributes"] = object : HashMap<String, Any?>() {
            override fun get(key: String): Any? = super.get(key).also { loaded.await(10, TimeUnit.SECONDS) }
        }
        val activity = Robolectric.buildActivity(UserAttributeActivity::class.java,
            UserAttributeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // Selections made before the data arrives must not enable register.
        birth(activity, 0).setSelection(1)
        birth(activity, 1).setSelection(1)
        // Runs 100 ms of main-looper time while the load is still held back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val register = activity.findViewById<Button>(R.id.register_user_attribute_button)
        assertFalse(register.isEnabled)
        // Releasing the latch lets the load finish, after which register must become enabled.
        loaded.countDown()
        waitUntil { register.isEnabled }
    }

    @Test
    fun cancelClosesWithResultOk() {
        val activity = open()
        activity.findViewById<Button>(R.id.cancel_user_attribute_button).performClick()
        // The click finishes the activity at once, so no wait is needed.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun failedLoadShowsAlertAndCloses() {
        // State the attribute endpoint cannot read makes it answer 500.
        server.state["userInfo.attributes"] = "broken"
        // open is not used because the survey container never fills when the load fails.
        val activity = Robolectric.buildActivity(UserAttributeActivity::class.java,
            UserAttributeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("アンケートの取得に失敗しました", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the alert closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }
}
