/*
 * Sets up the app process: it adds analytics plugins, notification and messaging handlers and
 * navigation routes, starts the Nautilus SDK, and then reacts to the SDK's initialization result
 * and to app and activity lifecycle events. When NautilusApp.initialize reports success, a
 * maintenance check runs first and is followed by a version check; that check's callback either
 * shows an update dialog or starts onboarding, and it also sets initialVersionCheckFinished. Each
 * later return to the foreground repeats the maintenance check, reruns the version check only once
 * that flag is set, and registers the notification device again. The notification, messaging and
 * versioning callbacks share a weak reference to the resumed activity and use it to show UI.
 * Atomic flags record whether initialization failed with a crypto error (app unavailable) or an
 * illegal state (restricted), and every activity start shows the matching blocking dialog again.
 */
package com.seldedex.ma2.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.URLUtil

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavGraphBuilder
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import androidx.navigation.get

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.AnalyticsFirebasePlugin
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent.MoveAppForeground
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent.StartupState
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent.StartupTrigger
import com.seldedex.ma2.analytics_amplitude_plugin.NautilusAnalyticsAmplitudePlugin
import com.seldedex.ma2.app.maintenance.CheckFailedAction
import com.seldedex.ma2.app.maintenance.MAMaintenanceManager
import com.seldedex.ma2.app.maintenance.UpdateCheckFailedDialogFragment
import com.seldedex.ma2.appnavigation.NautilusAppUpdateType
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation.NautilusOnboardingNavigationListener
import com.seldedex.ma2.apputil.AppLaunchType
import com.seldedex.ma2.apputil.AppRunningState
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.apputil.LaunchedParams
import com.seldedex.ma2.appversioning.NautilusVersioning
import com.seldedex.ma2.appversioning.NautilusVersioning.Callback
import com.seldedex.ma2.appversioning.VersioningApiError
import com.seldedex.ma2.banner.BannerApiError
import com.seldedex.ma2.banner.NautilusBanner
import com.seldedex.ma2.banner.NautilusBanner.SendBannerLogResponseListener
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusCryptoException
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.NautilusIllegalStateException
import com.seldedex.ma2.messaging.NautilusMessaging
import com.seldedex.ma2.messaging.NautilusMessagingEventListener
import com.seldedex.ma2.messaging.NautilusTransactionListener
import com.seldedex.ma2.navigation.CoreAppNavigation
import com.seldedex.ma2.navigation.addOnboardingNavigation
import com.seldedex.ma2.navigation.addRoutesFromNautilus
import com.seldedex.ma2.notification.NautilusMessagingWorkerManager
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.notification.NautilusNotificationHandler
import com.seldedex.ma2.notification.NotificationApiError
import com.seldedex.ma2.notification_ui.NautilusNotificationUi
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListItemOnClickListener
import com.seldedex.ma2.notification_ui.view.RemoteMessageForView
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyScreenType
import com.seldedex.ma2.stamp_rally_ui.NautilusStampRallyUI
import com.seldedex.ma2.stamp_ui.NautilusStampCardScreenType
import com.seldedex.ma2.stamp_ui.NautilusStampCardUI
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.wovn.NautilusWovnPlugin
import com.seldedex.ma2.util.wovn.NautilusWovnProvider
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType
import com.seldedex.ma2.view.in_app_browser.NautilusAnalyticsJavaScriptInterface

import custom.notification.CustomNotificationHelper
import custom.settings.SettingFragment
import custom.top.NativeTopFragment
import custom.web.FindTripFragment
import custom.web.ReservationFragment

import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
class MAApplication : Application(), NautilusGlobalEventListener, NautilusMessagingEventListener,
    NautilusApplicationInterface, NautilusNotificationHandler.NotificationIntentProvider, NautilusWovnProvider {

    /**
     * Set to true only in onNautilusInitialized and back to false in onNautilusInitializeFailed.
     * The foreground observer runs its maintenance check, version check and device registration
     * only while this is true.
     */
    val isInitialized = AtomicBoolean(false)
    /**
     * Cleared only for a NautilusCryptoException. While it is false, the foreground observer skips
     * all work and every activity start shows the unavailable dialog again.
     */
    private val appAvailable = AtomicBoolean(true)
    /**
     * Set once processNautilusIllegalState runs and never reset in this class. From then on every
     * started activity goes through the restricted-state handling again.
     */
    private val sdkRestricted = AtomicBoolean(false)
    /**
     * True only for the first MoveAppForeground event. sendMoveAppForegroundEvent sets it to false
     * after sending, so the event can tell a cold start from a resume.
     */
    private var isStartApp = true
    /**
     * Set by every branch of onboardingVersioningCheckCallback. Until the first version check
     * finishes, the foreground observer does not start a second, competing check.
     */
    var initialVersionCheckFinished = false
    override var nautilusWovnPlugin: NautilusWovnPlugin? = null

    /**
     * Holds the most recently resumed activity without keeping it alive. The lifecycle callbacks
     * below clear it on pause, stop or destroy, so get() can return null whenever no screen is in
     * front.
     */
    private var currentActivity: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()

        // Turns Crashlytics collection on or off from a build resource, before anything else in
        // startup can crash.
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(
            resources.getBoolean(R.bool.ma2_use_firebase_crashlytics)
        )

        ShowTopPageUtil.initialize()
        NautilusApp.setLogLevel(LogLevel.None)
        Plank.d("onCreate")

        // Each analytics plugin is added only when its resource flag is on. The Amplitude plugin
        // also takes its API key and the session replay switch from resources.
        if (resources.getBoolean(R.bool.ma2_use_amplitude_plugin)) {
            NautilusAnalytics.addPlugin(
                NautilusAnalyticsAmplitudePlugin(
                    getString(R.string.ma2_amplitude_api_key),
                    sessionReplayEnabled = resources.getBoolean(R.bool.ma2_use_amplitude_session_replay)
                )
            )
        }

        if (resources.getBoolean(R.bool.ma2_use_firebase_plugin)) {
            NautilusAnalytics.addPlugin(AnalyticsFirebasePlugin("AnalyticsFirebasePlugin"))
        }

        // Push notification intents are built by provideIntent below, so every notification tap
        // opens SplashActivity with the push parameters.
        NautilusNotificationHandler.setNotificationIntentProvider(this)
        NautilusNotificationUi.setNotificationListItemOnClickListener(object :
            NautilusNotificationListItemOnClickListener {
            // Returns true when the tap was handled. A null transitionParameter returns false. A
            // value starting with http or https opens in a Chrome Custom Tab on the current
            // activity. The notification list path returns true without navigating. Any other
            // value is passed to NautilusNavigation.navigate with the push id attached, and its
            // result is returned.
            override fun onClickNotification(remoteMessage: RemoteMessageForView) = when (val transitionUrl =
                remoteMessage.transitionParameter) {
                null -> {
                    false
                }
                else ->
                    when (URLUtil.isHttpUrl(transitionUrl) or URLUtil.isHttpsUrl(transitionUrl)) {
                        true -> {
                            Uri.parse(transitionUrl)?.let {
                                NautilusWebHelper.launchUrl(
                                    currentActivity?.get()!!,
                                    it,
                                    URLBrowseType.CHROME_CUSTOM_TABS
                                )
                            }
                            true
                        }
                        else -> {
                            when (transitionUrl) {
                                CoreAppNavigation.NOTIFICATION_LIST.path -> {
                                    // 同一画面なので何もせずに終わる
                                    true
                                }
                                else -> {
                                    // The push id goes along as the notificationPushId parameter,
                                    // so the destination screen can tell which notification opened
                                    // it.
                                    NautilusNavigation.navigate(
                                        transitionUrl,
                                        mapOf("notificationPushId" to remoteMessage.pushId.toString())
                                    )
                                }
                            }
                        }
                    }
            }
        })

        // The SDK reports its result through onNautilusInitialized or onNautilusInitializeFailed
        // on this object, because it is passed as the listener argument.
        NautilusApp.initialize(
            this,
            NautilusAppConfig.Builder().setEnvironment(AppSettings.defaultDevelopmentEnvironment).build(),
            this
)
        // Navigation must be initialized before routes are added. The SDK's own routes are
        // registered first, then the app's routes from addRoutesFromApp.
        NautilusNavigation.initialize(this)
        addRoutesFromNautilus(this@MAApplication)
        addRoutesFromApp()

        // In-app transition strings go to NautilusNavigation, and URLs open in a Chrome Custom Tab
        // on the resumed activity. isAppHandlingTransactUrl returns false for every URL, so this
        // class handles no URL by itself and leaves it to transactUrl.
        NautilusMessaging.setTransactionListener(object : NautilusTransactionListener {
            override fun invokeInAppTransition(transitionParams: String) {
                NautilusNavigation.navigate(transitionParams)
            }

            override fun transactUrl(url: URL) {
                NautilusWebHelper.launchUrl(
                    currentActivity?.get()!!,
                    Uri.parse(url.toString()),
                    URLBrowseType.CHROME_CUSTOM_TABS
                )
            }

            override fun isAppHandlingTransactUrl(url: URL): Boolean {
                return false
            }
        })
        addOnboardingNavigation(this)
        // Assigned here, before the lifecycle observer is registered, because the observer's
        // onStart and the failed-check retry read this lateinit property. Each branch first uses
        // the resumed activity's own NautilusOnboardingNavigationListener handling. If the
        // activity is not such a listener, it falls back to the FragmentActivity dialogs in this
        // class. If there is no resumed activity, or it is neither type, nothing is shown.
        onForegroundVersioningCheckCallback = object : Callback {
            override fun onAppUpdateRequired() {
                Plank.d("onAppUpdateRequired:${currentActivity?.get()}")
                val activity = currentActivity?.get()
                if (activity is NautilusOnboardingNavigationListener) {
                    activity.showAppUpdateDialog(NautilusAppUpdateType.REQUIRED)
                } else {
                    (currentActivity?.get() as? FragmentActivity)?.let {
                        showAppUpdateDialog(it, NautilusAppUpdateType.REQUIRED)
                    }
                }
            }

            override fun onAppUpdateAvailable() {
                Plank.d("onAppUpdateAvailable:${currentActivity?.get()}")
                val activity = currentActivity?.get()
                if (activity is NautilusOnboardingNavigationListener) {
                    activity.showAppUpdateDialog(NautilusAppUpdateType.AVAILABLE)
                } else {
                    (currentActivity?.get() as? FragmentActivity)?.let {
                        showAppUpdateDialog(it, NautilusAppUpdateType.AVAILABLE)
                    }
                }
            }

            // Nothing is shown when the app is up to date on a return to the foreground.
            override fun onNoUpdateAvailable() {
            }

            override fun onApiProcessFailureCheckAppVersion(error: VersioningApiError) {
                Plank.d("onApiProcessFailureCheckAppVersion:${currentActivity?.get()}")
                val activity = currentActivity?.get()
                if (activity is NautilusOnboardingNavigationListener) {
                    activity.showUpdateCheckFailedDialog(error.errorMessage)
                } else {
                    (currentActivity?.get() as? FragmentActivity)?.let {
                        showUpdateCheckFailedDialog(it, error.errorMessage)
                    }
                }
            }

            override fun onFailureCheckAppVersion(exception: Exception) {
                Plank.d("onFailureCheckAppVersion:${currentActivity?.get()}")
                val activity = currentActivity?.get()
                if (activity is NautilusOnboardingNavigationListener) {
                    activity.showUpdateCheckFailedDialog(exception.message)
                } else {
                    (currentActivity?.get() as? FragmentActivity)?.let {
                        showUpdateCheckFailedDialog(it, exception.message)
                    }
                }
            }
        }

        // ProcessLifecycleOwner calls onStart when the first activity of the app becomes visible
        // and onStop when the last one is no longer visible, so these methods track the whole app
        // going to the foreground and the background.
        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                Plank.d("onStart")
                // If a crypto failure has marked the app unavailable, no foreground event is sent
                // and no checks run. The activity callbacks show the blocking dialog instead.
                if (!appAvailable.get()) {
                    return
                }
                sendMoveAppForegroundEvent()
                if (isInitialized.get()) {
                    // The version check runs only after maintenance checking completes, and only
                    // once the onboarding check has finished. This keeps the first foreground,
                    // which happens during startup, from running a check of its own.
                    MAMaintenanceManager.checkMaintenance {
                        if (initialVersionCheckFinished) {
                            NautilusVersioning.checkVersion(onForegroundVersioningCheckCallback)
                        }
                    }
                    registerNotificationDevice()
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                // The background event is sent every time, even when the app is unavailable,
                // unlike the foreground path.
                NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.MoveAppBackground())
            }
        }

        val activityLifecycleCallbacks = object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Every new activity is passed to MAMaintenanceManager.
                MAMaintenanceManager.onActivityCreated(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // Both checks run on every start, so a dialog closed earlier appears again on the
                // next screen the user opens.
                if (!appAvailable.get()) {
                    showAppUnavailableDialog(activity)
                }
                if (sdkRestricted.get()) {
                    processNautilusIllegalState(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                Plank.d("onActivityResumed")
                // Clearing the old reference before replacing it drops the previous activity at
                // once, rather than leaving it to the discarded WeakReference.
                if (currentActivity?.get() != null) {
                    currentActivity?.clear()
                }
                currentActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Plank.d("onActivityPaused")
                if (currentActivity?.get() != null) {
                    // Clearing happens only when the event is for the activity that is stored.
                    // Activity A's stop or destroy often comes after activity B has resumed, and
                    // without this check it would erase the reference to B.
                    if (currentActivity?.get() == activity) {
                        currentActivity?.clear()
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                Plank.d("onActivityStopped")
                if (currentActivity?.get() != null) {
                    if (currentActivity?.get() == activity) {
                        currentActivity?.clear()
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                Plank.d("onActivityDestroyed")
                if (currentActivity?.get() != null) {
                    if (currentActivity?.get() == activity) {
                        currentActivity?.clear()
                    }
                }
            }
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * Maps stamp card and stamp rally screen types to this app's activity classes, so the UI
     * modules open these subclasses. It then registers four named NautilusNavigation routes.
     */
    private fun addRoutesFromApp() {
        NautilusStampCardUI.router.register(
            NautilusStampCardScreenType.QR_CODE_READER,
            clazz = BasicCodeReaderActivity::class.java
        )
        NautilusStampCardUI.router.register(
            NautilusStampCardScreenType.STAMP_CARD_LIST,
            clazz = StampCardListWithGpsActivity::class.java
        )
        NautilusStampCardUI.router.register(
            NautilusStampCardScreenType.STAMP_CARD_DETAIL,
            clazz = StampCardDetailWithGpsActivity::class.java
        )
        NautilusStampRallyUI.router.register(
            NautilusStampRallyScreenType.STAMP_RALLY_LIST,
            StampRallyListWithGpsActivity::class.java
        )
        NautilusStampRallyUI.router.register(
            NautilusStampRallyScreenType.STAMP_RALLY_DETAIL,
            StampRallyDetailWithGpsActivity::class.java
        )
        NautilusStampRallyUI.router.register(
            NautilusStampRallyScreenType.QR_CODE_READER,
            BasicCodeReaderActivity::class.java
        )
        NautilusStampRallyUI.router.register(
            NautilusStampRallyScreenType.STAMP_RALLY_SPOT_LIST,
            BasicStampRallySpotListViewActivity::class.java
        )

        // The top route supplies NativeTopFragment both directly and as a navigation graph
        // destination. It returns no Intent, so the route is always shown as a fragment.
        NautilusNavigation.register(
            "top",
            object : NautilusNavigation.Handler {
                override fun createFragment(parameters: Map<String, String>): Fragment? {
                    return NativeTopFragment.newInstance()
                }

                override fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, destId: Int) {
                    navGraphBuilder.destination(
                        FragmentNavigatorDestinationBuilder(
                            navGraphBuilder.provider[FragmentNavigator::class],
                            destId,
                            NativeTopFragment::class
                        )
                    )
                }

                override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
                    return null
                }
            }
        )

        // This route's createFragment returns null, so SettingFragment is reached only through the
        // navigation graph destination below.
        NautilusNavigation.register(
            "settings",
            object : NautilusNavigation.Handler {
                override fun createFragment(parameters: Map<String, String>): Fragment? {
                    return null
                }

                override fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, destId: Int) {
                    navGraphBuilder.destination(
                        FragmentNavigatorDestinationBuilder(
                            navGraphBuilder.provider[FragmentNavigator::class],
                            destId,
                            SettingFragment::class
                        )
                    )
                }

                override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
                    return null
                }
            }
        )

        // The escapes produce a literal dollar sign and braces around the resource text. For
        // example, a resource value of find gives the route key ${find}.
        NautilusNavigation.register("\${${getString(R.string.custom_url_find_trip)}}", object : NautilusNavigation.Handler {

            override fun createFragment(parameters: Map<String, String>): Fragment {
                return FindTripFragment.newInstance()
            }

            override fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, destId: Int) {
                navGraphBuilder.destination(
                    FragmentNavigatorDestinationBuilder(
                        navGraphBuilder.provider[FragmentNavigator::class],
                        destId,
                        FindTripFragment::class
                    )
                )
            }

            override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
                return null
            }
        })

        NautilusNavigation.register("\${${getString(R.string.custom_url_reservation)}}", object : NautilusNavigation.Handler {
            override fun createFragment(parameters: Map<String, String>): Fragment {
                return ReservationFragment.newInstance()
            }

            override fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, destId: Int) {
                navGraphBuilder.destination(
                    FragmentNavigatorDestinationBuilder(
                        navGraphBuilder.provider[FragmentNavigator::class],
                        destId,
                        ReservationFragment::class
                    )
                )
            }

            override fun createIntent(context: Context, parameters: Map<String, String>): Intent? {
                return null
            }
        })

    }

    /**
     * isInitialized is reset so foreground work stops. Exception types other than the two handled
     * here change only that flag.
     */
    override fun onNautilusInitializeFailed(throwable: Throwable) {
        Plank.d("onNautilusInitializeFailed")
        isInitialized.set(false)

        when (throwable) {
            is NautilusCryptoException -> {
                // The flag makes every later activity start show the dialog too. With no resumed
                // activity, the next activity start shows it because appAvailable is false.
                appAvailable.set(false)
                // With no resumed activity, the next activity start shows it (appAvailable is false).
                currentActivity?.get()?.let { showAppUnavailableDialog(it) }
            }
            is NautilusIllegalStateException -> {
                // With no resumed activity nothing happens here, and the illegal state is not
                // recorded. sdkRestricted is set only inside processNautilusIllegalState.
                currentActivity?.get()?.let {
                    processNautilusIllegalState(it)
                }
            }
        }
    }

    /**
     * Marks the SDK as restricted and activates the configuration if it is ready, reloading it
     * once when AppSettings asks for a reload. It then shows the non-cancelable restricted dialog,
     * whose button sends the task to the back.
     */
    private fun processNautilusIllegalState(activity: Activity) {
        sdkRestricted.set(true)

        if (NautilusConfig.isReady()) {
            NautilusConfig.activate()
            // needReloadConfig is cleared right after the reload, so later calls do not reload
            // again.
            if (AppSettings.needReloadConfig) {
                NautilusConfig.reload()
                AppSettings.needReloadConfig = false
            }
        }

        showAppRestrictedDialog(activity) {
            activity.moveTaskToBack(true)
        }

        // This checks the activity stored in currentActivity, not the activity parameter. Only
        // when that stored activity is a SplashActivity is a second dialog added.
        val activityNonNull = currentActivity?.get() as? SplashActivity ?: return
        activityNonNull.runOnUiThread {
            // The message tells the user that the first-launch setup failed and asks them to
            // restart the app where the signal is good. OK finishes the splash screen and sends
            // the task to the back.
            val builder = AlertDialog
                .Builder(activityNonNull)
                .setPositiveButton("OK") { _, _ ->
                    activityNonNull.finish()
                    activityNonNull.moveTaskToBack(true)
                }
                .setMessage("初回起動処理に失敗しました。電波の良いところで再度アプリを起動してください。")
                .setCancelable(false)
            builder.create().show()
        }
    }

    /**
     * Called by the SDK after a successful NautilusApp.initialize. It marks the app as
     * initialized, activates the configuration, starts the first maintenance and version check,
     * and sets up messaging, notification registration, the optional JavaScript analytics bridge,
     * a banner log flush and the license screen title.
     */
    override fun onNautilusInitialized() {
        Plank.d("onNautilusInitialized")
        isInitialized.set(true)
        NautilusConfig.activate()

        if (AppSettings.needReloadConfig) {
            NautilusConfig.reload()
            AppSettings.needReloadConfig = false
        }

        // The first version check uses the onboarding callback, so its result decides whether
        // onboarding starts or an update dialog is shown through NautilusOnboardingNavigation.
        MAMaintenanceManager.checkMaintenance {
            NautilusVersioning.checkVersion(onboardingVersioningCheckCallback)
        }

        // In-app message events are sent to the empty hooks further down in this class.
        NautilusMessaging.setEventListener(this)
        registerNotificationDevice()

        // Defaults to false when the key is missing. The bridge is added only when the remote
        // configuration turns it on, and the interface name defaults to AnalyticsInterface.
        val appEnableInAppBrowserAnalyticsWebBridging =
            NautilusConfig.getValueForKey("app_enable_inappbrowser_analytics_web_bridging", false).boolean!!
        if (appEnableInAppBrowserAnalyticsWebBridging) {
            val appAndroidInAppBrowserAnalyticsJsInterfaceName =
                NautilusConfig.getValueForKey(
                    "app_android_inappbrowser_analytics_js_interface_name",
                    "AnalyticsInterface"
                ).stringValue
            NautilusWebHelper.addJavascriptInterface(
                NautilusAnalyticsJavaScriptInterface(
                    this,
                    appAndroidInAppBrowserAnalyticsJsInterfaceName
                )
            )
        }
        // Sends any stored banner action logs. All three outcomes are only logged, and a failure
        // does not affect startup.
        NautilusBanner.flushBannerActionLog(object : SendBannerLogResponseListener {
            override fun onSuccess(result: Unit) {
                Plank.d("flushBannerActionLog onSuccess")
            }

            override fun onApiProcessFailure(error: BannerApiError) {
                Plank.d("flushBannerActionLog onApiProcessFailure")
            }

            override fun onFailure(exception: Exception) {
                Plank.d("flushBannerActionLog onFailure")
            }
        })

        val appOssLicensesScreenTitle = NautilusConfig.getValueForKey("app_oss_licenses_screen_title", "").stringValue
        // The title is set only when the configuration gives a non-empty string. Otherwise the
        // license screen keeps its default title.
        if (!appOssLicensesScreenTitle.isNullOrEmpty()) {
            OssLicensesMenuActivity.setActivityTitle(appOssLicensesScreenTitle)
        }
    }

    /**
     * When CustomNotificationHelper reports that it handled the registration, the method stops
     * there. Otherwise, on API 33 or higher, a worker is queued if notification permission is
     * granted, and without permission the device is registered directly with a listener that only
     * logs the result. Below API 33 the worker is always queued.
     */
    private fun registerNotificationDevice() {
        if (CustomNotificationHelper.registerInstallIdIfNeeded(this)) {
            return
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (NautilusNotificationHandler.hasNotificationPermission(this)) {
                NautilusMessagingWorkerManager.enqueueRegistrationWorker(this)
            } else {
                NautilusNotification.registerNotificationDevice(
                    object : NautilusNotification.NotificationDeviceRegistrationResponseListener<Unit> {
                        override fun onSuccess(result: Unit) {
                            Plank.d("registerNotificationDevice onSuccess")
                        }

                        override fun onApiProcessFailure(error: NotificationApiError) {
                            Plank.d("registerNotificationDevice onApiProcessFailure")
                        }

                        override fun onFailure(exception: Exception) {
                            Plank.d("registerNotificationDevice onFailure")
                        }
                    }
                )
            }
        } else {
            NautilusMessagingWorkerManager.enqueueRegistrationWorker(this)
        }
    }

    /**
     * The in-app message lifecycle hooks have no action in this app, apart from logging
     * undisplayed messages.
     */
    override fun beforeDisplayInAppMessage(messageId: Int?) {}

    override fun afterDisplayInAppMessage(messageId: Int?) {}

    override fun undisplayedInAppMessage(eventId: String) {
        Plank.d("undisplayedInAppMessage: eventId = $eventId")
    }

    override fun beforeCloseInAppMessage(messageId: Int?) {}

    override fun afterCloseInAppMessage(messageId: Int?) {}

    override fun onClickCloseButtonInAppMessage(messageId: Int?) {}

    override fun onClickActionButtonInAppMessage(messageId: Int?, buttonId: Int) {}

    /**
     * Restarts the app in a new task. The launch intent's flags are replaced with NEW_TASK only,
     * which is needed because startActivity is called from the application context. If the package
     * has no launch intent, the given activity is not finished.
     */
    override fun onActivityForceRestart(activity: Activity) {
        val launchIntent = applicationContext.packageManager
            .getLaunchIntentForPackage(applicationContext.packageName)
        launchIntent?.let {
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.finishAndRemoveTask()
            startActivity(it)
        }
    }

    /**
     * Packs the push command, id, id type and title into a bundle for SplashActivity. CLEAR_TOP
     * removes any activities stacked above an existing SplashActivity, and NEW_TASK is needed to
     * start it from outside an activity.
     */
    override fun provideIntent(command: String, pushId: String?, pushIdType: String?, pushTitle: String?): Intent {
        val bundle = LaunchedParams.createBundle(command, pushId, pushIdType, pushTitle)
        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtras(bundle)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /**
     * Handles the first version check after initialization. Every branch sets
     * initialVersionCheckFinished before it does anything else, so foreground checks can run
     * afterwards whatever the outcome. Only onNoUpdateAvailable starts onboarding.
     */
    internal val onboardingVersioningCheckCallback = object : Callback {
        override fun onAppUpdateRequired() {
            Plank.d("onAppUpdateRequired")
            initialVersionCheckFinished = true
            showAppUpdateDialog(NautilusAppUpdateType.REQUIRED)
        }

        override fun onAppUpdateAvailable() {
            Plank.d("onAppUpdateAvailable")
            initialVersionCheckFinished = true
            showAppUpdateDialog(NautilusAppUpdateType.AVAILABLE)
        }

        override fun onNoUpdateAvailable() {
            Plank.d("onNoUpdateAvailable")
            initialVersionCheckFinished = true
            executeOnboarding()
        }

        override fun onApiProcessFailureCheckAppVersion(error: VersioningApiError) {
            Plank.d("onApiProcessFailureCheckAppVersion")
            initialVersionCheckFinished = true
            showUpdateCheckFailedDialog(error.errorMessage)
        }

        override fun onFailureCheckAppVersion(exception: Exception) {
            Plank.d("onFailureCheckAppVersion")
            initialVersionCheckFinished = true
            showUpdateCheckFailedDialog(exception.message)
        }
    }

    private fun showAppUpdateDialog(type: NautilusAppUpdateType) {
        Plank.d("showAppUpdateDialog")
        NautilusOnboardingNavigation.showAppUpdateDialog(type)
    }

    private fun executeOnboarding() {
        NautilusOnboardingNavigation.startOnboarding()
    }

    private fun showUpdateCheckFailedDialog(message: String?) {
        NautilusOnboardingNavigation.showUpdateCheckFailedDialog(message)
    }

    /**
     * Set in onCreate. It must not be read before that, or Kotlin throws for an uninitialized
     * lateinit property.
     */
    private lateinit var onForegroundVersioningCheckCallback: Callback

    /**
     * Builds one MoveAppForeground event from the launch data stored in AppSettings. For example,
     * a first call after a push launch on an upgraded version reports trigger PUSH_NOTIFICATION,
     * the push command, a null deep link, state UPGRADED_LAUNCH and isStartApp true.
     */
    private fun sendMoveAppForegroundEvent() {
        val appLaunchType = AppSettings.appLaunchType
        val trigger = when (appLaunchType) {
            AppLaunchType.PUSH_NOTIFICATION -> StartupTrigger.PUSH_NOTIFICATION
            AppLaunchType.URL_SCHEME -> StartupTrigger.URL_SCHEME
            else -> StartupTrigger.OTHER
        }
        val pushId = AppSettings.appLaunchPushId
        val pushTitle = AppSettings.appLaunchPushTitle
        // The push command is sent only for push launches, and the deep link only for URL scheme
        // launches. For other launch types both stay null, even if AppSettings holds values.
        val pushCommand = if (appLaunchType == AppLaunchType.PUSH_NOTIFICATION) {
            AppSettings.appLaunchPushCommand
        } else {
            null
        }
        val deeplinkURL = if (appLaunchType == AppLaunchType.URL_SCHEME) {
            AppSettings.appLaunchUrl?.toString()
        } else {
            null
        }
        val state = when (AppSettings.runningState) {
            AppRunningState.INITIAL_LAUNCH -> StartupState.INITIAL_LAUNCH
            AppRunningState.VERSION_UP -> StartupState.UPGRADED_LAUNCH
            else -> StartupState.USUALLY_LAUNCH
        }
        NautilusAnalytics.sendEvent(
            MoveAppForeground(
                trigger,
                pushId,
                pushTitle,
                pushCommand,
                deeplinkURL,
                state,
                isStartApp
            )
        )
        // The launch parameters are read above before this call clears them. Moving the call
        // earlier would send the event without push or deep link data.
        AppSettings.clearAppLaunchParams()
        isStartApp = false
    }

    /**
     * Registers the result listener for the UpdateCheckFailed key, tied to the activity's
     * lifecycle, before the dialog is shown, so the button result is delivered. Retry runs the
     * foreground version check again, which can bring this dialog back if the check fails again.
     * FINISH_APP closes the task. Any other result is ignored.
     */
    private fun showUpdateCheckFailedDialog(activity: FragmentActivity, message: String?) {
        activity.supportFragmentManager.setFragmentResultListener(
            "UpdateCheckFailed",
            activity
        ) { _, result ->
            when (CheckFailedAction.parse(result)) {
                CheckFailedAction.RETRY_UPDATE_CHECK -> {
                    NautilusVersioning.checkVersion(onForegroundVersioningCheckCallback)
                }
                CheckFailedAction.FINISH_APP -> {
                    activity.finishAndRemoveTask()
                }
                else -> {
                    // do nothing
                }
            }
        }
        UpdateCheckFailedDialogFragment.newInstance().show(
            activity.supportFragmentManager,
            UpdateCheckFailedDialogFragment.TAG
        )
    }

    /**
     * Types other than REQUIRED and AVAILABLE show nothing. Cancelling the dialog for an available
     * update does nothing, so the user simply keeps using the app.
     */
    private fun showAppUpdateDialog(activity: FragmentActivity, type: NautilusAppUpdateType) {
        when (type) {
            NautilusAppUpdateType.REQUIRED -> {
                AppSettings.showUpdateRequiredDialog(activity)
            }
            NautilusAppUpdateType.AVAILABLE -> {
                AppSettings.showUpdateAvailableDialog(activity, object : AppSettings.UpdateAvailableDialogListener {
                    override fun onCancel() {
                    }
                })
            }
            else -> {
            }
        }
    }

    /**
     * Wrapped in runOnUiThread so the dialog can be built safely when the SDK failure callback
     * arrives off the main thread. The dialog cannot be cancelled, and its button only sends the
     * task to the back, so the app stays unusable while appAvailable is false.
     */
    private fun showAppUnavailableDialog(activity: Activity) {
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setTitle(R.string.ma2_app_unavailable_error_dialog_title)
                .setMessage(R.string.ma2_app_unavailable_error_dialog_message)
                .setPositiveButton(R.string.ma2_app_unavailable_error_dialog_button) { d, _ ->
                    d.dismiss()
                    activity.moveTaskToBack(true)
                }
                .setCancelable(false)
            builder.show()
        }
    }

    /**
     * Shown on the UI thread and non-cancelable. The caller's callback runs only after the user
     * presses the button and the dialog is dismissed.
     */
    private fun showAppRestrictedDialog(activity: Activity, callback: () -> Unit) {
        activity.runOnUiThread {
            val builder = AlertDialog.Builder(activity)
                .setTitle(R.string.ma2_app_restricted_error_dialog_title)
                .setMessage(R.string.ma2_app_restricted_error_dialog_message)
                .setPositiveButton(R.string.ma2_app_restricted_error_dialog_button) { d, _ ->
                    d.dismiss()
                    callback.invoke()
                }
                .setCancelable(false)
            builder.show()
        }
    }
}
