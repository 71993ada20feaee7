/*
 * Hosts the in-app browser screen. Arguments are parsed lazily into view data, and onCreateView
 * builds a toolbar and a WebView in code. onViewCreated then loads the URL directly or, for a
 * redirect key, resolves the URL in a coroutine tied to the view lifecycle. The WebView reference
 * is held only between view creation and view destruction.
 */
package com.seldedex.ma2.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.view.browser.NautilusWebHelper
import com.seldedex.ma2.view.config.NautilusColor
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.inner.NautilusInAppBrowserViewData
import com.seldedex.ma2.view.in_app_browser.inner.RedirectorApiClientImpl
import kotlinx.coroutines.launch

/**
 * The in-app browser: a toolbar and a WebView showing the page of its
 * [NautilusInAppBrowserViewData] arguments (a URL, or a redirect key resolved by the redirector).
 */
class NautilusInAppBrowserFragment : Fragment() {

    /**
     * Parsed on first access in onCreateView; requireArguments throws when the fragment has no
     * arguments, which newInstance prevents.
     */
    private val viewData by lazy { NautilusInAppBrowserViewData.parse(requireArguments()) }

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // A back arrow appears only when the fragment is hosted by NautilusInAppBrowserActivity,
        // and tapping it triggers that activity's up navigation.
        val toolbar = Toolbar(context).apply {
            title = viewData.setting.title
            setBackgroundColor(NautilusView.color.topBar)
            setTitleTextColor(NautilusView.color.onTopBar)
            (activity as? NautilusInAppBrowserActivity)?.let { activity ->
                navigationIcon = NautilusColor.getNavigationBackArrowDrawable(resources)
                setNavigationOnClickListener { activity.onSupportNavigateUp() }
            }
        }
        val web = WebView(context).apply {
            settings.javaScriptEnabled = viewData.option.javaScriptEnabled
            settings.domStorageEnabled = true
            // Uses the interfaces registered at the moment the view is built; interfaces added
            // later reach only browsers created afterwards.
            NautilusWebHelper.javascriptInterfaceList.forEach { addJavascriptInterface(it, it.interfaceName) }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    // A fixed title from the setting wins; without one, the toolbar shows the
                    // title of each finished page.
                    if (viewData.setting.title == null) toolbar.title = view.title
                }
            }
        }
        webView = web
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // Zero height with weight 1 gives the WebView all the space below the toolbar.
            addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A URL takes precedence, and the return skips the redirect path. When neither a URL nor a
        // redirect key is given, nothing is loaded.
        viewData.url?.let {
            webView?.loadUrl(it.toString())
            return
        }
        val redirectKey = viewData.redirectKey ?: return
        // Resolution runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed. If resolution fails, a fixed inline HTML message is shown instead.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                webView?.loadUrl(RedirectorApiClientImpl().resolve(redirectKey))
            } catch (e: Exception) {
                Plank.w("redirect key $redirectKey could not be resolved", e)
                webView?.loadData("<p>ページを表示できませんでした</p>", "text/html; charset=utf-8", "UTF-8")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView = null
    }

    companion object {
        @JvmStatic
        fun newInstance(args: Bundle): NautilusInAppBrowserFragment =
            NautilusInAppBrowserFragment().apply { arguments = args }
    }
}
