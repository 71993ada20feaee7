/*
 * Shows the push box as two swipeable tabs. Each page is a list fragment filtered to one push
 * type. A page's position picks both its push type from `PUSH_TYPES` and its tab title from
 * `titles`, so the two lists must stay in the same order and have the same length.
 */
package com.seldedex.ma2.notification_ui.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.seldedex.ma2.notification_ui.R

/**
 * The push box in two tabs: notices and disaster information (L-alert).
 */
class NautilusNotificationListPagerFragment : Fragment(R.layout.fragment_nautilus_notification_list_pager) {
    companion object {
        /**
         * Position to push type, e.g. position 1 gives the "lalert" list under the `tab_lalert`
         * title.
         */
        private val PUSH_TYPES = listOf("normal", "lalert")

        @JvmStatic
        fun newInstance() = NautilusNotificationListPagerFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager2>(R.id.notification_pager)
        // Built with `this`, the adapter keeps its pages in this fragment's child fragment
        // manager, tied to this fragment's lifecycle.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = PUSH_TYPES.size
            override fun createFragment(position: Int) = NautilusNotificationListViewFragment.newInstance(PUSH_TYPES[position])
        }
        val titles = listOf(R.string.nautilus_notification_tab_normal, R.string.nautilus_notification_tab_lalert)
        // `attach` keeps tab taps and page swipes in step; without it the tabs would show no
        // titles and stay unlinked from the pager.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.notification_tabs), pager) { tab, position ->
            tab.setText(titles[position])
        }.attach()
    }
}
