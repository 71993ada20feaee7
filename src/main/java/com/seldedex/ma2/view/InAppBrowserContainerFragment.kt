/*
 * Fills the in-app browser container with the screen configured for whichever tab the main
 * navigation host is showing. Once the view exists, it maps the host's current destination to a
 * tab number from 1 to 6. It then looks up that tab's screen setting and navigates into
 * R.id.container_in_app_browser.
 */
package com.seldedex.ma2.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.seldedex.ma2.R
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.config.NautilusConfig

class InAppBrowserContainerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_in_app_browser_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if home_main_content_view is missing or is not a NavHostFragment, so
        // this fragment must live in the activity that holds that host.
        val f = requireActivity().supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment
        val nc = f.navController
        val id = nc.currentDestination?.id
        // Tab destinations map to 1-based numbers. For example, navigation_third_tab gives 3 and
        // the key app_tab_bar_item_3_screen. Any other destination, or none, gives null and
        // nothing is navigated.
        val tabIndex = when (id) {
            R.id.navigation_first_tab -> 1
            R.id.navigation_second_tab -> 2
            R.id.navigation_third_tab -> 3
            R.id.navigation_fourth_tab -> 4
            R.id.navigation_fifth_tab -> 5
            R.id.navigation_sixth_tab -> 6
            else -> null
        }
        if (tabIndex != null) {
            val conf = NautilusConfig.getValueForKey("app_tab_bar_item_${tabIndex}_screen", "")
            val screenId = conf.stringValue
            // A blank setting skips navigation and leaves the container as inflated.
            if (screenId.isNotEmpty()) {
                NautilusNavigation.navigate(screenId, R.id.container_in_app_browser)
            }
        }
    }
}
