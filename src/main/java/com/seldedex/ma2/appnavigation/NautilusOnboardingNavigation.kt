/*
 * Runs the first-start flow from the start screen and shows its version dialogs. Every public
 * request goes through onStartScreen, which runs it at once on a resumed start screen or keeps it
 * in the one-slot pending field until the lifecycle callbacks see one resume. launchStep registers
 * a result launcher per step on that activity, chains to the next step on RESULT_OK and aborts
 * otherwise; past the last step it writes the finished flag and openMain replaces the start
 * screen. host and launcher stay paired and are dropped together when the host is destroyed or
 * onboarding is aborted.
 */
package com.seldedex.ma2.appnavigation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.seldedex.ma2.app.maintenance.CheckFailedAction
import com.seldedex.ma2.app.maintenance.UpdateCheckFailedDialogFragment
import com.seldedex.ma2.appversioning.NautilusVersioning
import com.seldedex.ma2.appversioning.VersioningApiError
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.tools.logging.Plank

/**
 * The first-start flow. Its screens (set by [setScreens]) run one after another, each started for
 * its result from the start screen (the activity implementing
 * [NautilusOnboardingNavigationListener]); each must answer RESULT_OK for the next to start. After
 * the last one the main screen opens, and from then on [startOnboarding] opens it directly.
 * Anything asked for while no start screen is resumed runs when one resumes.
 */
object NautilusOnboardingNavigation {

    /** The start screen: shows the update and check-failed dialogs of later version checks. */
    interface NautilusOnboardingNavigationListener {
        fun showAppUpdateDialog(type: NautilusAppUpdateType)
        fun showUpdateCheckFailedDialog(message: String?)
    }

    private const val PREFS = "ma2_onboarding"
    private const val KEY_FINISHED = "finished"

    private var introduction: ((Context) -> Intent)? = null
    private var registration: ((Context) -> Intent)? = null
    private var main: ((Context) -> Intent)? = null
    private var steps: List<(Context) -> Intent> = emptyList()

    /**
     * One slot only: a newer request made while no start screen is resumed replaces the older one.
     */
    private var pending: ((FragmentActivity) -> Unit)? = null
    private var launcher: ActivityResultLauncher<Intent>? = null
    /**
     * The activity whose result registry holds the current launcher; results are ignored once it
     * changes.
     */
    private var host: FragmentActivity? = null
    private var application: Application? = null

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            val action = pending ?: return
            if (activity is NautilusOnboardingNavigationListener && activity is FragmentActivity) {
                // Cleared before running so the action may itself queue a new request.
                pending = null
                action(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activity === host) {
                // The launcher was registered on the registry without a lifecycle owner, so it has
                // to be unregistered by hand when its activity goes.
                launcher?.unregister()
                launcher = null
                host = null
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Sets the screens: [introduction] and [registration] as opened from elsewhere, the onboarding
     * [steps] in order, and the [main] screen.
     */
    fun setScreens(
        app: Application,
        introduction: (Context) -> Intent,
        registration: (Context) -> Intent,
        steps: List<(Context) -> Intent>,
        main: (Context) -> Intent
    ) {
        this.introduction = introduction
        this.registration = registration
        this.steps = steps
        this.main = main
        // The callbacks are registered once per application; calling this again with the same app
        // only swaps the screens.
        if (application !== app) {
            application?.unregisterActivityLifecycleCallbacks(callbacks)
            application = app
            app.registerActivityLifecycleCallbacks(callbacks)
        }
        // Requests queued against the earlier screens are dropped.
        pending = null
    }

    /** Whether onboarding has been run to its end on this device. */
    fun isFinished(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_FINISHED, false)

    /** Runs the onboarding screens, or opens the main screen when they have been run before. */
    fun startOnboarding(): Unit = onStartScreen { activity ->
        if (isFinished(activity)) openMain(activity) else launchStep(activity, 0)
    }

    /** Stops onboarding: the start screen closes and the next start begins it again. */
    fun abortOnboarding() {
        Plank.d("abortOnboarding")
        pending = null
        launcher?.unregister()
        launcher = null
        // The finished flag stays unset, so the next startOnboarding runs every step again from
        // the first.
        host?.finish()
        host = null
    }

    /** The update dialog on the start screen; skipping an available update goes on with onboarding. */
    fun showAppUpdateDialog(type: NautilusAppUpdateType): Unit = onStartScreen { activity ->
        when (type) {
            // The required dialog cannot be dismissed, so onboarding does not continue from here.
            NautilusAppUpdateType.REQUIRED -> AppSettings.showUpdateRequiredDialog(activity)
            NautilusAppUpdateType.AVAILABLE ->
                AppSettings.showUpdateAvailableDialog(activity, object : AppSettings.UpdateAvailableDialogListener {
                    override fun onCancel() {
                        startOnboarding()
                    }
                })
            NautilusAppUpdateType.NONE -> startOnboarding()
        }
    }

    /** The check-failed dialog on the start screen: retry checks again, finish ends the task. */
    fun showUpdateCheckFailedDialog(message: String?): Unit = onStartScreen { activity ->
        activity.supportFragmentManager.setFragmentResultListener("UpdateCheckFailed", activity) { _, result ->
            when (CheckFailedAction.parse(result)) {
                // The retry's outcome comes back through retryCallback, which routes it into this
                // object again.
                CheckFailedAction.RETRY_UPDATE_CHECK -> NautilusVersioning.checkVersion(retryCallback)
                CheckFailedAction.FINISH_APP -> activity.finishAndRemoveTask()
                else -> Unit
            }
        }
        UpdateCheckFailedDialogFragment.newInstance(message)
            .show(activity.supportFragmentManager, UpdateCheckFailedDialogFragment.TAG)
    }

    /** The introduction as opened from settings (null before the screens are set). */
    fun navigateIntroduction(): Intent? = context()?.let { introduction?.invoke(it) }

    /** The member registration screen as opened from settings (null before the screens are set). */
    fun navigateRegistration(): Intent? = context()?.let { registration?.invoke(it) }

    /**
     * Null only when no activity is current and setScreens has not run.
     */
    private fun context(): Context? = NautilusApp.currentActivity ?: application

    /**
     * Routes each outcome of a retried version check to the same dialog or step as the first
     * check; all of them wait for a start screen through onStartScreen.
     */
    private val retryCallback: NautilusVersioning.Callback = object : NautilusVersioning.Callback {
        override fun onAppUpdateRequired() = showAppUpdateDialog(NautilusAppUpdateType.REQUIRED)
        override fun onAppUpdateAvailable() = showAppUpdateDialog(NautilusAppUpdateType.AVAILABLE)
        override fun onNoUpdateAvailable() = startOnboarding()
        override fun onApiProcessFailureCheckAppVersion(error: VersioningApiError) =
            showUpdateCheckFailedDialog(error.errorMessage)
        override fun onFailureCheckAppVersion(exception: Exception) = showUpdateCheckFailedDialog(exception.message)
    }

    private fun onStartScreen(action: (FragmentActivity) -> Unit) {
        // Requests may come from any thread; reposting to the main looper keeps pending and the
        // activity touched on the main thread only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { onStartScreen(action) }
            return
        }
        val activity = NautilusApp.currentActivity
        if (activity is NautilusOnboardingNavigationListener && activity is FragmentActivity) {
            action(activity)
        } else {
            pending = action
        }
    }

    private fun launchStep(activity: FragmentActivity, index: Int) {
        // The previous step's launcher is dropped before the next is registered, so only one stays
        // registered at a time.
        launcher?.unregister()
        launcher = null
        val step = steps.getOrNull(index)
        if (step == null) {
            // Written only once every step has answered RESULT_OK.
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_FINISHED, true).apply()
            openMain(activity)
            return
        }
        host = activity
        // Each step gets its own registry key, "ma2_onboarding_step_0" for the first.
        launcher = activity.activityResultRegistry.register(
            "ma2_onboarding_step_$index",
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (host !== activity) return@register
            // Anything but RESULT_OK, back included, ends onboarding.
            if (result.resultCode == Activity.RESULT_OK) launchStep(activity, index + 1) else abortOnboarding()
        }
        launcher?.launch(step(activity))
    }

    private fun openMain(activity: Activity) {
        // Without a main screen set, the start screen stays open.
        val intent = main?.invoke(activity) ?: return
        activity.startActivity(intent)
        // The start screen is finished so back from the main screen leaves the app.
        activity.finish()
    }
}
