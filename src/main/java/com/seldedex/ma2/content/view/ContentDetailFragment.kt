/*
 * Shows one content fetched by ID and lets the user toggle its favourite state. onViewCreated sets
 * up the state view's loading, error and empty screens. load then reads the ID from the arguments
 * and queries the repository in the view's lifecycle scope. It either fills the views through show
 * or switches the state view. The favourite checkbox sends its new state to the repository and
 * reverts itself if the call throws.
 */
package com.seldedex.ma2.content.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import coil.load
import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.NautilusContent
import com.seldedex.ma2.content.R
import com.seldedex.ma2.content.repository.NautilusApiSetting
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import kotlinx.coroutines.launch

/**
 * ContentDetailNavParams のコンテンツの詳細を表示する。お気に入りの登録・解除ができる。
 */
class ContentDetailFragment : Fragment() {

    companion object {
        /**
         * The bundle is used as the arguments unchanged and is read through
         * ContentDetailNavParams.
         */
        fun newInstance(navParams: Bundle) = ContentDetailFragment().apply { arguments = navParams }
    }

    private lateinit var stateView: NautilusListStateView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.content_fragment_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        stateView = view.findViewById<NautilusListStateView>(R.id.content_detail_state).apply {
            loading(getString(R.string.content_list_loading))
            // The error screen's button runs the same load again.
            error(
                title = getString(R.string.content_list_error_title),
                message = getString(R.string.content_list_error_message),
                buttonText = getString(R.string.content_list_reload)
            ) { load() }
            // The not-found screen shows no button, and its action does nothing.
            empty(
                title = getString(R.string.content_detail_not_found),
                message = "",
                showButton = false,
                buttonText = ""
            ) {}
        }
        load()
    }

    private fun load() {
        val args = arguments ?: Bundle()
        val contentId = ContentDetailNavParams.contentId(args)
        // Without a content ID, no request is made and the not-found state is shown.
        if (contentId == null) {
            stateView.state(ListLoadState.EMPTY)
            return
        }
        stateView.state(ListLoadState.LOADING)
        // Launched in the view's lifecycle scope, so the request is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val content = try {
                NautilusContent.infoRepository.loadContents(
                    eachSetting = NautilusApiSetting.newInstance(NautilusIdentify),
                    // Ids are unique over every type, so the id alone finds the content.
                    contentIdList = listOf(contentId)
                ).firstOrNull()
            } catch (e: Exception) {
                // Any exception thrown by the repository ends in the error state, whose button
                // calls load again.
                Plank.w("load content failed", e)
                stateView.state(ListLoadState.ERROR)
                return@launch
            }
            // An empty result, meaning no content with that ID, shows the not-found state.
            if (content == null) {
                stateView.state(ListLoadState.EMPTY)
            } else {
                stateView.state(ListLoadState.LOADED)
                show(content)
            }
        }
    }

    private fun show(content: Content) {
        // If the fragment has no view, nothing is drawn.
        val root = view ?: return
        val forView = ContentForView(content)
        root.findViewById<TextView>(R.id.content_detail_title).text = forView.title
        root.findViewById<TextView>(R.id.content_detail_date).text = forView.publishDate
        root.findViewById<TextView>(R.id.content_detail_text).text = content.contentText.orEmpty()
        root.findViewById<ImageView>(R.id.content_detail_image).load(forView.imageUrl, ImagingUtil.getImageLoader(requireContext()))
        root.findViewById<CheckBox>(R.id.content_detail_favorite).apply {
            isChecked = content.isFavorite
            setOnClickListener {
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the requested state.
                val favorite = isChecked
                viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        NautilusContent.infoRepository.updateFavorite(NautilusApiSetting.newInstance(NautilusIdentify), content.contentId, favorite)
                    } catch (e: Exception) {
                        Plank.w("update favorite failed", e)
                        // On failure, the box goes back to the state it had before the click.
                        isChecked = !favorite
                    }
                }
            }
        }
    }
}
