/*
 * A tab that opens the find-trip URL resource in a custom tab.
 */
package custom.web

import com.seldedex.ma2.R
import custom.analytics.CustomAnalyticsEvent

/** The "find travel destination" tab. */
class FindTripFragment : ChromeTabFragment() {
    /**
     * getString needs the fragment to be attached, so read this only after onAttach.
     */
    override val url: String get() = getString(R.string.custom_url_find_trip)

    override fun createEvent(url: String) = CustomAnalyticsEvent.TapFindTravelDestination(url)

    companion object {
        fun newInstance() = FindTripFragment()
    }
}
