/*
 * Records the launch parameters from every incoming intent and asks the main screen to return to
 * its first tab. On a first create in a process whose start flow has already finished, it starts
 * onboarding navigation itself. Update dialogs requested by that navigation are passed back to
 * NautilusOnboardingNavigation.
 */
package com.seldedex.ma2.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.appnavigation.NautilusAppUpdateType
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation.NautilusOnboardingNavigationListener
import com.seldedex.ma2.apputil.AppLaunchType
import com.seldedex.ma2.apputil.AppSettings

/**
 * The launcher screen. It keeps how the app was opened (push params or URL-scheme data) and waits
 * while the SDK starts; the application then hands on from here to onboarding or the main screen,
 * or, once the app has started in this process, the screen goes on there itself.
 */
class SplashActivity : AppCompatActivity(), NautilusOnboardingNavigationListener {

    companion object {
        /** The command of the push that opened the app; the main screen opens its route once, after start. */
        @Volatile
        private var pendingPushCommand: String? = null

        /**
         * Returns the command once and clears it, so a second call returns null.
         */
        fun consumePushCommand(): String? = pendingPushCommand.also { pendingPushCommand = null }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh create. A recreated screen, for example after rotation,
        // neither saves the params again nor repeats the top-page request.
        if (savedInstanceState == null) {
            keepLaunchParams(intent)
            ShowTopPageUtil.request()
            // Opened again while the process lives: the start flow ran already, so go on as it did.
            val app = application as MAApplication
            // Both flags must hold; while start-up is still running, the application hands on
            // instead.
            if (app.isInitialized.get() && app.initialVersionCheckFinished) NautilusOnboardingNavigation.startOnboarding()
        }
        setContentView(R.layout.activity_splash)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes intent return this newer launch from now on.
        setIntent(intent)
        keepLaunchParams(intent)
    }

    private fun keepLaunchParams(intent: Intent) {
        AppSettings.saveAppLaunchParams(intent)
        if (AppSettings.appLaunchType == AppLaunchType.PUSH_NOTIFICATION) {
            // Only push launches set the command; other launches leave an earlier unconsumed
            // command in place.
            pendingPushCommand = AppSettings.appLaunchPushCommand
        }
    }

    override fun showAppUpdateDialog(type: NautilusAppUpdateType) {
        NautilusOnboardingNavigation.showAppUpdateDialog(type)
    }

    override fun showUpdateCheckFailedDialog(message: String?) {
        NautilusOnboardingNavigation.showUpdateCheckFailedDialog(message)
    }
}
