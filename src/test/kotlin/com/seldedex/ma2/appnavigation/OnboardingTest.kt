/*
 * Checks onboarding from the splash screen. Introduction, terms of use and user attributes run
 * once, in that order, before the main screen. Once finished, a new start goes straight to main,
 * and backing out of the terms aborts onboarding.
 */
package com.seldedex.ma2.appnavigation

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.seldedex.ma2.R
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.app.SplashActivity
import com.seldedex.ma2.app.TermsOfUseActivity
import com.seldedex.ma2.app.UserAttributeActivity
import com.seldedex.ma2.config.NautilusConfig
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

@RunWith(MaTestRunner::class)
class OnboardingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun noUpdate() {
        // Versions of 0 keep any update dialog from interrupting the flow.
        server.state["versioning.android"] = mapOf("requiredVersion" to "0", "latestVersion" to "0")
    }

    @Test
    fun onboardingRunsItsScreensInOrderOnce() {
        val screens = mutableListOf<Class<*>>()
        val driver = AppDriver(user = true)
        driver.launch(Intent(app, SplashActivity::class.java))
        // onSettled records each screen the driver settles on, which gives the order checked
        // below.
        assertTrue(driver.run(timeoutMs = 60_000, onSettled = { screens += it.javaClass }) { it is MainActivity })
        assertEquals(
            listOf(IntroductionActivity::class.java, TermsOfUseActivity::class.java, UserAttributeActivity::class.java, MainActivity::class.java),
            screens
        )
        // The finished state is kept for the app, and the second start relies on it.
        assertTrue(NautilusOnboardingNavigation.isFinished(app))

        // Once finished, a new start goes straight to the main screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        NautilusOnboardingNavigation.startOnboarding()
        // The next started activity is main, with no onboarding screen before it.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun termsOfUseReturnsOkOnConfirm() {
        // The terms screen is built only once the config is ready.
        waitUntil { NautilusConfig.isReady() }
        val terms = Robolectric.buildActivity(TermsOfUseActivity::class.java, TermsOfUseActivity.createIntent(app)).setup().get()
        terms.findViewById<TextView>(R.id.confirm_terms_of_use_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(terms).resultCode)
        assertTrue(terms.isFinishing)
    }

    @Test
    fun backOnTermsOfUseDuringOnboardingAbortsIt() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        lateinit var intro: Intent
        // Polls the splash's start-for-result without consuming it, and keeps its intent for the
        // result below.
        waitUntil { shadowOf(splash).peekNextStartedActivityForResult()?.intent?.also { intro = it } != null }
        assertEquals(IntroductionActivity::class.java.name, shadowOf(splash).nextStartedActivityForResult.intent.component!!.className)
        // Answering the introduction with RESULT_OK makes the splash start the terms screen next.
        shadowOf(splash).receiveResult(intro, Activity.RESULT_OK, Intent())

        val termsIntent = shadowOf(splash).nextStartedActivityForResult.intent
        assertEquals(TermsOfUseActivity::class.java.name, termsIntent.component!!.className)
        // Built from the splash's own intent, so it runs as part of onboarding.
        val terms = Robolectric.buildActivity(TermsOfUseActivity::class.java, termsIntent).setup().get()
        terms.onBackPressedDispatcher.onBackPressed()

        assertTrue(terms.isFinishing)
        assertTrue(splash.isFinishing)
        // Back on the terms screen finishes both screens and leaves onboarding unfinished.
        assertFalse(NautilusOnboardingNavigation.isFinished(app))
    }
}
