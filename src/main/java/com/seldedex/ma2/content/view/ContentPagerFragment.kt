/*
 * Loads the content categories and shows one ContentListFragment tab per category in a ViewPager2.
 * loadCategories drives the state view and hands the list to showCategories. showCategories builds
 * the pages and tab titles, then moves to the tab named by the arguments' category ID or alias.
 * The retry buttons on the error and empty screens both call loadCategories again.
 */
package com.seldedex.ma2.content.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.seldedex.ma2.content.ContentCategory
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.R
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.launch

/**
 * カテゴリーごとのタブにコンテンツ一覧を並べる。引数のカテゴリー(ID/エイリアス)のタブを最初に表示する。
 */
class ContentPagerFragment : Fragment() {

    companion object {
        /**
         * Null extras become an empty Bundle, so the arguments are never null after this.
         */
        fun newInstance(extras: Bundle?) = ContentPagerFragment().apply { arguments = extras ?: Bundle() }
    }

    private lateinit var stateView: NautilusListStateView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.content_fragment_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stateView = view.findViewById<NautilusListStateView>(R.id.content_pager_state).apply {
            loading(getString(R.string.content_list_loading))
            error(
                title = getString(R.string.content_list_error_title),
                message = getString(R.string.content_list_error_message),
                buttonText = getString(R.string.content_list_reload)
            ) { loadCategories() }
            empty(
                title = getString(R.string.content_list_empty_title),
                message = getString(R.string.content_list_empty_message),
                showButton = true,
                buttonText = getString(R.string.content_list_reload)
            ) { loadCategories() }
        }
        loadCategories()
    }

    private fun loadCategories() {
        stateView.state(ListLoadState.LOADING)
        // Launched in the view's lifecycle scope. A failure shows the error state, and no pages
        // are built.
        viewLifecycleOwner.lifecycleScope.launch {
            val categories = try {
                NautilusContent.infoRepository.loadCategories()
            } catch (e: Exception) {
                Plank.w("loadCategories failed", e)
                stateView.state(ListLoadState.ERROR)
                return@launch
            }
            // Pages are built even for an empty list, which gives a pager with no tabs behind the
            // empty screen.
            stateView.state(if (categories.isEmpty()) ListLoadState.EMPTY else ListLoadState.LOADED)
            showCategories(categories)
        }
    }

    private fun showCategories(categories: List<ContentCategory>) {
        val root = view ?: return
        val pager = root.findViewById<ViewPager2>(R.id.content_pager)
        // This fragment owns the adapter, so the tab fragments are its children. Each load
        // installs a new adapter over the old one.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = categories.size
            override fun createFragment(position: Int) = ContentListFragment.newCategoryInstance(categories[position].categoryId)
        }
        TabLayoutMediator(root.findViewById<TabLayout>(R.id.content_tabs), pager) { tab, position ->
            tab.text = categories[position].categoryName
        }.attach()
        val args = arguments ?: Bundle()
        val alias = args.getString(EXTRA_CATEGORY_ALIAS)
        // The start page is the first category that matches either the ID (when that key is
        // present) or the alias. No match gives -1.
        val start = categories.indexOfFirst {
            (args.containsKey(EXTRA_CATEGORY_ID) && it.categoryId == args.getInt(EXTRA_CATEGORY_ID)) ||
                (alias != null && it.categoryAlias == alias)
        }
        // Only positive indexes move the pager: -1 means no match and 0 is already the first page.
        // false skips the scroll animation.
        if (start > 0) pager.setCurrentItem(start, false)
    }
}
