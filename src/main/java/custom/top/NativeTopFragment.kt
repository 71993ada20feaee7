/*
 * Builds a top screen with two content lists, a banner slot, a coupon button and social links, and
 * sends each tap either to in-app navigation or to a Custom Tabs browser. onViewCreated attaches
 * the listeners and starts one collector for each view-model flow, all tied to the view lifecycle.
 * Each onResume asks TopViewModel to fetch, and the collectors push whatever the flows emit into
 * the views. The binding exists only between onCreateView and onDestroyView, and the fragment also
 * handles banner link clicks as the banner's action listener.
 */
package custom.top

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.appnavigation.NautilusNavigation
import com.seldedex.ma2.banner.Banner
import com.seldedex.ma2.banner.NautilusBannerAppLink
import com.seldedex.ma2.banner.NautilusBannerViewActionListener
import com.seldedex.ma2.banner.NautilusBannerWebLink
import com.seldedex.ma2.content.Content
import com.seldedex.ma2.databinding.CustomFragmentNativeTopBinding
import com.seldedex.ma2.navigation.CoreAppNavigation
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting
import custom.analytics.CustomAnalyticsEvent
import kotlinx.coroutines.launch

class NativeTopFragment :
    Fragment(),
    NautilusBannerViewActionListener {
    private var _binding: CustomFragmentNativeTopBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every read below must fall
     * inside that window.
     */
    private val binding get() = _binding!!

    private val viewModel: TopViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CustomFragmentNativeTopBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.sns.setListener(object : SnsView.Listener {
            override fun onClick(url: String) {
                // Once the fragment is detached, context is null and the tap is ignored instead of
                // crashing.
                val context = context ?: return
                NautilusWebHelper.launchUrl(
                    context,
                    Uri.parse(url),
                    URLBrowseType.CHROME_CUSTOM_TABS,
                    NautilusInAppBrowserSetting(),
                    NautilusInAppBrowserOption()
                )
            }
        })

        binding.contentBase.binding.title.text = getString(R.string.custom_top_content_title)
        binding.contentBase.binding.emptyText.text = getString(R.string.custom_top_content_empty)
        binding.contentBase.setListener(object : ContentBaseView.Listener {
            override fun onClick(data: Content) {
                NautilusNavigation.navigate("content:${data.contentId}")
            }

            // Switches tabs only when the host is MainActivity; under any other host this tap does
            // nothing.
            override fun onClickList() {
                (activity as? MainActivity)?.changeTab(4)
            }
        })

        binding.contentPickupBase.binding.title.text = getString(R.string.custom_top_content_pickup_title)
        binding.contentPickupBase.binding.emptyText.text = getString(R.string.custom_top_content_pickup_empty)
        binding.contentPickupBase.setListener(object : ContentBaseView.Listener {
            override fun onClick(data: Content) {
                NautilusNavigation.navigate("content:${data.contentId}")
            }

            override fun onClickList() {
                // Unlike the first list, the list action here navigates by path instead of
                // switching tabs.
                NautilusNavigation.navigate(CoreAppNavigation.FAVORITE_CONTENT_LIST.path)
            }
        })

        binding.couponButton.setOnClickListener {
            val context = context ?: return@setOnClickListener
            NautilusWebHelper.launchUrl(
                context,
                Uri.parse(getString(R.string.custom_url_coupon)),
                URLBrowseType.CHROME_CUSTOM_TABS,
                NautilusInAppBrowserSetting(),
                NautilusInAppBrowserOption()
            )
        }

        // Each collector runs in the view lifecycle scope, so it stops when the view is destroyed
        // and never reads binding after _binding is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.contentsLoading.collect {
                // Progress shows only for LOADING and the empty text only for EMPTY; any other
                // state hides both.
                binding.contentBase.binding.progress.isVisible = (it == ListLoadState.LOADING)
                binding.contentBase.binding.emptyText.isVisible = (it == ListLoadState.EMPTY)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.contents.collect {
                binding.contentBase.update(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.contentsPickUpLoading.collect {
                binding.contentPickupBase.binding.progress.isVisible = (it == ListLoadState.LOADING)
                binding.contentPickupBase.binding.emptyText.isVisible = (it == ListLoadState.EMPTY)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.contentsPickUp.collect {
                binding.contentPickupBase.update(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.bannerLoading.collect {
                binding.bannerProgress.isVisible = (it == ListLoadState.LOADING)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // A View that still has a parent cannot be added to another ViewGroup, because addView
            // throws IllegalStateException, and the same banner view may be emitted again for a
            // recreated view. removeAllViews clears every child of that old parent, not just the
            // banner.
            viewModel.bannerView.collect {
                // Detach the banner from any previous parent before adding it again
                (it?.parent as? ViewGroup)?.removeAllViews()
                // A null emission does nothing: no view is detached or added.
                it ?: return@collect
                it.setBannerActionListener(this@NativeTopFragment)
                binding.banner.addView(it)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Sent on every onStart, so each return to the screen counts as another show.
        NautilusAnalytics.sendEvent(CustomAnalyticsEvent.ShowTopPage())
    }

    override fun onResume() {
        super.onResume()
        // Fetches on every resume, not just once, so each return to the screen starts another
        // load.
        viewModel.fetch()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references because the fragment can outlive its view.
        _binding = null
    }

    override fun onClickBannerExternalLink(
        banner: Banner,
        link: NautilusBannerWebLink
    ): Boolean {
        // A missing URL opens nothing, yet true is still returned, as it is on every path.
        val linkUrl = link.linkUrl ?: return true
        // Launches only while attached to an activity, which also means requireContext will not
        // throw here.
        activity?.let {
            NautilusWebHelper.launchUrl(
                requireContext(),
                Uri.parse(linkUrl),
                URLBrowseType.CHROME_CUSTOM_TABS
            )
        }
        return true
    }

    override fun onClickBannerInAppLink(banner: Banner, link: NautilusBannerAppLink) {
        // transParam is used directly as a navigation path, and a null value means no navigation.
        link.transParam?.let { path ->
            NautilusNavigation.navigate(path)
        }
    }

    override fun onClickBannerInternalLink(
        banner: Banner,
        link: NautilusBannerWebLink
    ): Boolean {
        // Although this is a web link, its URL goes to in-app navigation as a path instead of a
        // browser, and true is returned whether or not linkUrl is present.
        link.linkUrl?.let { path ->
            NautilusNavigation.navigate(path)
        }
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance() = NativeTopFragment()
    }
}
