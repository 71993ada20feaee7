/*
 * Routes string paths to screens. Handlers live in a map guarded by its own lock; resolve turns a
 * path into a handler plus parameters, and the first navigate starts that handler's intent from
 * the top activity or else switches to a tab that addFragmentDestination put in the main screen's
 * nav graph. The second navigate puts a fragment into a container view found in a live activity,
 * using the innermost fragment manager that owns the view. Live activities are tracked through
 * lifecycle callbacks, so initialize must run before navigation can fall back on them.
 */
package com.seldedex.ma2.appnavigation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.seldedex.ma2.R
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.tools.logging.Plank
import java.lang.ref.WeakReference

/**
 * The app's router. Screens are registered under a path; a path is matched against the keys
 * exactly first, then against the keys holding `${name}` parts, whose matched text becomes the
 * parameter `name` ("content:${content_id}" matches "content:42" with content_id=42). When several
 * templates match, the one with the most fixed text wins, so "${url}" only catches what no other
 * route takes.
 */
object NautilusNavigation {

    /**
     * One route. A handler opens its screen as an activity ([createIntent]) or as a fragment
     * ([createFragment]: shown in the given container, or through its nav graph destination when
     * the path is a tab of the main screen).
     */
    interface Handler {
        fun createFragment(parameters: Map<String, String>): Fragment? = null
        fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, destId: Int) {}
        fun createIntent(context: Context, parameters: Map<String, String>): Intent?
    }

    /**
     * Matches one `${name}` part; group 1 is the name, which may hold only word characters.
     */
    private val PARAMETER = Regex("\\$\\{(\\w+)\\}")

    private var application: Application? = null
    /**
     * Insertion order matters: when two templates keep the same amount of fixed text, resolve
     * picks the one registered first.
     */
    private val handlers = LinkedHashMap<String, Handler>()

    /** Tab paths put in the main screen's nav graph, with their destination ids. */
    private val tabDestinations = HashMap<String, Int>()

    /** Activities alive now, oldest first; navigation falls back on them between screens. */
    private val activities = mutableListOf<WeakReference<Activity>>()

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities += WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Also prunes references whose activity has already been collected, so the list does
            // not grow with dead entries.
            activities.removeAll { it.get() == null || it.get() === activity }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    fun initialize(app: Application) {
        // Registering again for the same app would deliver every event twice, so the callbacks
        // only move when the app changes; the list is cleared because its activities came from the
        // earlier app.
        if (application !== app) {
            application?.unregisterActivityLifecycleCallbacks(callbacks)
            app.registerActivityLifecycleCallbacks(callbacks)
            activities.clear()
        }
        application = app
    }

    /** The resumed activity, else the newest one alive. */
    private fun topActivity(): Activity? =
        NautilusApp.currentActivity ?: activities.lastOrNull { it.get()?.isFinishing == false }?.get()

    /** Registers [handler] for [path]; a later registration of the same path replaces it. */
    fun register(path: String, handler: Handler) {
        synchronized(handlers) { handlers[path] = handler }
    }

    /** The handler for [path] and the parameters taken from it, or null when no route matches. */
    private fun resolve(path: String): Pair<Handler, Map<String, String>>? = synchronized(handlers) {
        // An exact key wins over any template and yields no parameters.
        handlers[path]?.let { return it to emptyMap() }
        handlers.entries
            .mapNotNull { (key, handler) -> match(key, path)?.let { Triple(key, handler, it) } }
            .maxByOrNull { (key, _, _) -> key.replace(PARAMETER, "").length }
            ?.let { (_, handler, params) -> handler to params }
    }

    /**
     * Adds the destination of [path]'s handler to the main screen's nav graph as [destId] and
     * remembers it as a tab. Answers false when no route matches.
     */
    fun addFragmentDestination(navGraphBuilder: NavGraphBuilder, path: String, destId: Int): Boolean {
        val (handler, _) = resolve(path) ?: return false
        handler.addFragmentDestination(navGraphBuilder, destId)
        // Keyed by the path as given, so showTab only finds the tab when navigate is later called
        // with the same path string.
        tabDestinations[path] = destId
        return true
    }

    /**
     * Opens the screen of [path]: the handler's intent from the resumed activity, else the tab
     * holding it in the main screen. Answers whether something handled the path.
     */
    fun navigate(path: String, params: Map<String, String> = emptyMap()): Boolean {
        val (handler, pathParams) = resolve(path) ?: return false.also { Plank.d("navigate: no route for $path") }
        // On a shared name the caller's value replaces the one taken from the path: "content:42"
        // with content_id=7 passes 7.
        val parameters = pathParams + params
        val activity = topActivity()
        // Returns false only when no activity is alive and initialize has not run.
        val context: Context = activity ?: application ?: return false
        // A handler that throws is logged and treated like one that gives no intent, so the path
        // still gets a chance as a tab.
        val intent = runCatching { handler.createIntent(context, parameters) }
            .onFailure { Plank.w("navigate: $path failed", it) }.getOrNull()
        if (intent != null) {
            // Starting an activity from the application context needs a new task; from an activity
            // it joins the current task.
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }
        // With no activity this returns false, since the tab lives in an activity's fragment
        // manager.
        return showTab(activity, path)
    }

    /**
     * Shows the fragment of [path]'s handler in the view [containerId], through the fragment
     * manager of the fragment (or activity) holding that view.
     */
    fun navigate(path: String, containerId: Int): Boolean {
        val (handler, parameters) = resolve(path) ?: return false
        // The resumed activity is tried first, then the others newest first; only a
        // FragmentActivity whose layout holds the container qualifies.
        val activity = (listOfNotNull(NautilusApp.currentActivity) + activities.mapNotNull { it.get() }.reversed())
            .firstOrNull { it is FragmentActivity && it.findViewById<View>(containerId) != null } as? FragmentActivity
            ?: return false
        val fragment = handler.createFragment(parameters) ?: return false
        // Replacing through the manager that owns the container keeps the fragment in the right
        // parent, so it is removed along with that parent.
        fragmentManagerFor(activity.supportFragmentManager, containerId)
            .beginTransaction().replace(containerId, fragment).commit()
        return true
    }

    private fun fragmentManagerFor(fm: FragmentManager, containerId: Int): FragmentManager {
        // Walks down the fragments whose views contain the container; the first manager with no
        // such fragment is taken as the container's owner.
        val owner = fm.fragments.firstOrNull { it.view?.findViewById<View>(containerId) != null } ?: return fm
        return fragmentManagerFor(owner.childFragmentManager, containerId)
    }

    private fun showTab(activity: Activity?, path: String): Boolean {
        val destId = tabDestinations[path] ?: return false
        val host = (activity as? FragmentActivity)?.supportFragmentManager
            ?.findFragmentById(R.id.home_main_content_view) as? NavHostFragment ?: return false
        val navController = host.navController
        // A destination added to a graph built earlier may be missing from the current graph;
        // navigating to it would throw.
        if (navController.graph.findNode(destId) == null) return false
        // Single top keeps a repeated tap on the same tab from stacking copies, and popping to the
        // start destination (not inclusive) keeps the back stack at start plus one tab.
        navController.navigate(
            destId, null,
            NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(navController.graph.startDestinationId, false).build()
        )
        return true
    }

    private fun match(key: String, path: String): Map<String, String>? {
        val names = PARAMETER.findAll(key).map { it.groupValues[1] }.toList()
        if (names.isEmpty()) return null
        // Each fixed piece is quoted and every parameter becomes a greedy "(.+)", so
        // "content:${content_id}" becomes the quoted "content:" followed by "(.+)"; a parameter
        // never matches empty text.
        val pattern = PARAMETER.split(key).joinToString("(.+)") { Regex.escape(it) }
        // matchEntire needs the whole path to fit; group 0 is the full match and is dropped,
        // leaving one value per name in key order.
        val values = Regex(pattern).matchEntire(path)?.groupValues?.drop(1) ?: return null
        // With the same name twice in a key, the later value wins.
        return names.zip(values).toMap()
    }
}
