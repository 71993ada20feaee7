/*
 * Drives the whole app start under Robolectric against the test server. It covers launching to the
 * main screen, the restricted and failed-initialization dialogs, launch triggers reported to
 * analytics, and push launches while the app is in the background. Several tests call
 * NautilusApp.initialize again after the first initialization. They change the server state or API
 * origin in between, so only that second run sees the change.
 */
package com.seldedex.ma2.app

import android.content.Context
import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsPlugin
import com.seldedex.ma2.apputil.LaunchedParams
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.start.AppDriver
import com.seldedex.ma2.testing.MaTestRunner
import com.seldedex.ma2.testing.server
import com.seldedex.ma2.testing.startProcessLifecycle
import com.seldedex.ma2.testing.waitUntil
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListPagerActivity
import custom.top.NativeTopFragment
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.net.ServerSocket
import java.time.Duration

@RunWith(MaTestRunner::class)
class StartTest {
    /**
     * The cast to MAApplication gives access to isInitialized, which the restart tests poll.
     */
    private val app = RuntimeEnvironment.getApplication() as MAApplication

    /** Opens the app from its launcher intent and runs it until the main screen is reached. */
    private fun launchToMain(driver: AppDriver, timeoutMs: Long = 60_000) {
        driver.launch(Intent(app, SplashActivity::class.java))
        // run reports whether the predicate held for the top activity before the timeout ran out.
        assertTrue(driver.run(timeoutMs) { it is MainActivity })
    }

    /**
     * Collects the texts of every shown dialog; a dialog without a window adds none.
     */
    private fun dialogTexts() = AppDriver.shownDialogs().flatMap { d -> d.window?.decorView?.let { AppDriver.texts(it) }.orEmpty() }

    @Test
    fun startReachesMainScreenWithConfiguredTabs() {
        startProcessLifecycle()
        val driver = AppDriver(user = true)
        launchToMain(driver)

        val main = driver.top as MainActivity
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        // There must be six tabs in this order, with the first one selected.
        assertEquals(listOf("ホーム", "クーポン", "旅をさがす", "お知らせ", "予約", "設定"), titles)
        assertEquals(0, tabs.selectedTabPosition)
        val host = main.supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment
        assertEquals(R.id.navigation_first_tab, host.navController.currentDestination!!.id)
        assertTrue(host.childFragmentManager.fragments.single() is NativeTopFragment)
        // Initialization must have given the app a pid that starts with PID-.
        assertTrue(NautilusApp.pid!!.startsWith("PID-"))
    }

    @Test
    fun inactiveAppShowsRestrictedDialog() {
        // Lets the first initialization finish, so the one below starts from a ready app.
        waitUntil { app.isInitialized.get() }
        val driver = AppDriver()
        driver.launch(Intent(app, SplashActivity::class.java))
        // This is set after the launch and before initialize, so only the second initialization
        // sees an inactive config.
        server.state["config.active"] = false

        NautilusApp.initialize(app, NautilusAppConfig.Builder().build(), app)

        waitUntil { app.getString(R.string.ma2_app_restricted_error_dialog_title) in dialogTexts() }
        assertFalse(app.isInitialized.get())
        // After the restricted answer the config is still loaded but inactive, while the app
        // counts as not initialized.
        assertTrue(NautilusConfig.isReady() && !NautilusConfig.isActive)
    }

    @Test
    fun pushLaunchSendsPushTriggerThenOther() {
        val triggers = mutableListOf<Any?>()
        NautilusAnalytics.addPlugin(object : NautilusAnalyticsPlugin {
            override val name = "recorder"
            override fun sendEvent(eventName: String, eventProperties: Map<String, Any?>) {
                // Keeps only the launch trigger property of foreground events.
                if (eventName == "move app foreground") triggers += eventProperties["起動トリガー"]
            }
            override fun sendUserProperty(userProperties: Map<String, String?>) {}
        })
        startProcessLifecycle()
        val push = Intent(app, SplashActivity::class.java).putExtras(LaunchedParams.createBundle("open", "42", "individual", "Sale"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, push).setup()
        // The first foreground, which comes from the push intent, is reported as a push
        // notification launch.
        assertEquals(listOf("push notification"), triggers)

        splash.pause().stop()
        // Lets one second of main-looper time pass while stopped, before the same activity comes
        // back. That return is reported as other, not as a push again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        splash.restart().resume()
        assertEquals(listOf("push notification", "other"), triggers)
    }

    @Test
    fun pushTapInBackgroundBringsBackTheMainScreenUnderItsRoute() {
        startProcessLifecycle()
        val driver = AppDriver(user = true)
        launchToMain(driver)
        driver.user = false
        driver.home()
        // Uses NEW_TASK with CLEAR_TOP while the app sits in the background, carrying push extras.
        driver.launch(Intent(app, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtras(LaunchedParams.createBundle("pushbox", "101", "normal", "Sale")))
        assertTrue(driver.run(10_000) { it is NautilusNotificationListPagerActivity })
        // The main screen must sit under the notification list in the driver's activity list.
        assertEquals(listOf(MainActivity::class.java, NautilusNotificationListPagerActivity::class.java), driver.activities.map { it.javaClass })
    }

    @Test
    fun openedAgainAfterBackGoesOnToMainScreen() {
        startProcessLifecycle()
        val driver = AppDriver(user = true)
        launchToMain(driver)
        driver.top!!.finish()
        // A predicate that is never true just lets one second pass.
        driver.run(timeoutMs = 1_000) { false }
        launchToMain(driver, timeoutMs = 10_000)
    }

    @Test
    fun serverDownDuringInitShowsFirstStartFailedDialog() {
        waitUntil { app.isInitialized.get() }
        AppDriver().launch(Intent(app, SplashActivity::class.java))
        val origin = System.getProperty(NetworkUtil.API_ORIGIN_PROPERTY)
        // Keeps the host and swaps the port after the last colon for one just freed by a closed
        // ServerSocket, so nothing listens there. For example, an origin ending in :8080 becomes
        // :54321.
        System.setProperty(NetworkUtil.API_ORIGIN_PROPERTY, origin.substringBeforeLast(':') + ":" + ServerSocket(0).use { it.localPort })
        try {
            NautilusApp.initialize(app, NautilusAppConfig.Builder().build(), app)
            waitUntil { "初回起動処理に失敗しました。電波の良いところで再度アプリを起動してください。" in dialogTexts() }
        } finally {
            // The origin is restored whatever the outcome, so later tests reach the server again.
            System.setProperty(NetworkUtil.API_ORIGIN_PROPERTY, origin)
        }
    }

    @Test
    fun cryptoFailureWithNoScreenShowsUnavailableDialogAtNextStart() {
        waitUntil { app.isInitialized.get() }
        // commit writes synchronously, so the initialize below reads this value under the pid key.
        app.getSharedPreferences("ma2_secure_storage", Context.MODE_PRIVATE).edit().putString("identify.pid", "broken").commit()
        NautilusApp.initialize(app, NautilusAppConfig.Builder().build(), app)
        waitUntil { !app.isInitialized.get() }
        // A fresh splash after the failed initialization must show the unavailable dialog.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitUntil { app.getString(R.string.ma2_app_unavailable_error_dialog_title) in dialogTexts() }
    }
}
