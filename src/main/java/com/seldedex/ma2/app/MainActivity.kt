/*
 * Builds the tab bar and the navigation graph at runtime from config, with one tab per set key and
 * the first set tab as the start destination. Tapping a tab navigates, and a destination change
 * selects the matching tab; checks on both sides stop the two from feeding each other. On resume,
 * the screen returns to the first tab if the launcher screen asked for it, and opens any pending
 * push route.
 */
package com.seldedex.ma2.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.createGraph
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.tabs.TabLayout
import com.seldedex.ma2.R
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.view.InAppBrowserContainerFragment

/**
 * The main screen: a tab per config key app_tab_bar_item_{1..6}_screen (a route path) in the nav
 * host home_main_content_view. A tab whose route has a fragment destination shows it; any other
 * tab shows InAppBrowserContainerFragment, which opens the route inside itself.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Index i holds the destination id for config tab number i+1. These ids also serve as the tab
     * tags.
     */
    private val tabIds = intArrayOf(
        R.id.navigation_first_tab,
        R.id.navigation_second_tab,
        R.id.navigation_third_tab,
        R.id.navigation_fourth_tab,
        R.id.navigation_fifth_tab,
        R.id.navigation_sixth_tab
    )

    private lateinit var tabLayout: TabLayout
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without config, the screen leaves before any view is set, so the lateinit fields stay
        // unset; onResume and changeTab check for that.
        if (!NautilusConfig.isReady()) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            return
        }
        setContentView(R.layout.activity_main)
        tabLayout = findViewById(R.id.main_tab_layout)
        navController = (supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment).navController

        // Tab number (1-based) to route path, for the keys that are set.
        val tabs = (1..tabIds.size).mapNotNull { number ->
            NautilusConfig.getValueForKey("app_tab_bar_item_${number}_screen", "").stringValue
                .takeIf { it.isNotEmpty() }?.let { number to it }
        }
        // With only keys 1 and 3 set, tabs is [(1, path1), (3, path3)]. The start destination is
        // then navigation_first_tab, and the second tab in the bar uses navigation_third_tab. With
        // no key set, neither a graph nor any tab is made.
        if (tabs.isEmpty()) return

        val graph = navController.createGraph(startDestination = tabIds[tabs.first().first - 1]) {
            tabs.forEach { (number, path) -> NautilusNavigation.addFragmentDestination(this, path, tabIds[number - 1]) }
        }
        // A tab whose path gave no fragment destination gets a browser container under the same
        // id, so every tab id exists in the graph.
        val fragmentNavigator = navController.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        tabs.forEach { (number, _) ->
            if (graph.findNode(tabIds[number - 1]) == null) {
                graph.addDestination(FragmentNavigator.Destination(fragmentNavigator).apply {
                    id = tabIds[number - 1]
                    setClassName(InAppBrowserContainerFragment::class.java.name)
                })
            }
        }
        navController.graph = graph

        tabs.forEach { (number, path) ->
            val title = NautilusConfig.getValueForKey("app_tab_bar_item_${number}_title", path).stringValue
            // Tabs are added unselected. The listener is attached only after selectTab, so the
            // first selection does not trigger navigation.
            tabLayout.addTab(tabLayout.newTab().setText(title).setTag(tabIds[number - 1]), false)
        }
        selectTab(navController.currentDestination?.id)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val destId = tab.tag as Int
                // Navigation is skipped when the tab was selected because the destination had
                // already changed.
                if (navController.currentDestination?.id != destId) {
                    // Popping to the start destination, which is kept, together with singleTop
                    // limits the back stack to the start destination plus at most the current tab.
                    navController.navigate(
                        destId, null,
                        NavOptions.Builder().setLaunchSingleTop(true).setPopUpTo(navController.graph.startDestinationId, false).build()
                    )
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Keeps the bar in step when a route opens a tab (NautilusNavigation.navigate).
        navController.addOnDestinationChangedListener { _, destination, _ -> selectTab(destination.id) }
        // A newly created main screen already shows its first tab, so a pending top-page request
        // is dropped here and onResume will not select it again.
        ShowTopPageUtil.consume()
    }

    override fun onResume() {
        super.onResume()
        if (::tabLayout.isInitialized && ShowTopPageUtil.consume()) {
            // Tab 0 is the first configured tab, which is the start destination.
            tabLayout.getTabAt(0)?.select()
        }
        // The push command is consumed once, so later resumes find none.
        SplashActivity.consumePushCommand()?.let { NautilusNavigation.navigate(it) }
    }

    /** Shows tab [number] (1 to 6, as in the config keys); a tab that is not set is ignored. */
    fun changeTab(number: Int) {
        // Numbers outside 1 to 6 return here; for example, 7 gives no id.
        val destId = tabIds.getOrNull(number - 1) ?: return
        if (!::tabLayout.isInitialized) return
        (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it) }.firstOrNull { it?.tag == destId }?.select()
    }

    /**
     * The tab is selected only when it is not already selected, which avoids repeated selection
     * callbacks.
     */
    private fun selectTab(destId: Int?) {
        (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it) }.firstOrNull { it?.tag == destId }
            ?.takeIf { !it.isSelected }?.select()
    }
}
