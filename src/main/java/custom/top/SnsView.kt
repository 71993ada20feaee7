/*
 * Shows a group of social network buttons. Each tap passes that network's URL, read from a string
 * resource, to the optional Listener, and logs a TapSns analytics event with the same URL. The
 * listener lives in a private field set through setListener. Taps made before it is set, or after
 * it is set to null, only send the analytics event.
 */
package custom.top

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.databinding.CustomLayoutSnsBinding
import custom.analytics.CustomAnalyticsEvent

class SnsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    val binding = CustomLayoutSnsBinding.inflate(LayoutInflater.from(context), this, true)
    private var listener: Listener? = null
    fun setListener(listener: Listener?) { this.listener = listener }

    init {
        // The listener call is null-safe, so the event is sent even when no listener is attached.
        // The URL string is resolved from resources again on each tap.
        binding.line.setOnClickListener {
            listener?.onClick(context.getString(R.string.custom_url_line))
            NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapSns(context.getString(R.string.custom_url_line)))
        }
        binding.facebook.setOnClickListener {
            listener?.onClick(context.getString(R.string.custom_url_facebook))
            NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapSns(context.getString(R.string.custom_url_facebook)))
        }
        binding.twitter.setOnClickListener {
            listener?.onClick(context.getString(R.string.custom_url_twitter))
            NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapSns(context.getString(R.string.custom_url_twitter)))
        }
        binding.instagram.setOnClickListener {
            listener?.onClick(context.getString(R.string.custom_url_instagram))
            NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapSns(context.getString(R.string.custom_url_instagram)))
        }
        binding.youtube.setOnClickListener {
            listener?.onClick(context.getString(R.string.custom_url_youtube))
            NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapSns(context.getString(R.string.custom_url_youtube)))
        }
    }

    /**
     * The host implements this to act on the tapped network's URL, since the view itself never
     * opens it.
     */
    interface Listener {

        fun onClick(url: String)
    }
}
