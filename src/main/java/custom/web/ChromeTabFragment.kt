/*
 * A base for tabs whose content lives outside the app. On a fresh view it launches the subclass's
 * URL in a Chrome Custom Tab and sends the subclass's analytics event for that same URL. The
 * fragment's own view is only a placeholder layout.
 */
package custom.web

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusAnalyticsEvent
import com.seldedex.ma2.databinding.CustomFragmentChromeTabBinding
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.browser.URLBrowseType

/**
 * A tab screen that opens its URL in a custom tab each time it is shown anew, and sends its event
 * with that URL.
 */
abstract class ChromeTabFragment : Fragment() {

    protected abstract val url: String

    protected abstract fun createEvent(url: String): NautilusAnalyticsEvent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CustomFragmentChromeTabBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null state means the fragment is being recreated, for example after rotation, so
        // the tab is neither opened again nor counted twice.
        if (savedInstanceState != null) return
        NautilusWebHelper.launchUrl(requireContext(), Uri.parse(url), URLBrowseType.CHROME_CUSTOM_TABS)
        NautilusAnalytics.sendEvent(createEvent(url))
    }
}
