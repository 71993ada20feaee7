/*
 * A tab that opens the reservation URL resource in a custom tab and reports a visit-reservation
 * tap.
 */
package custom.web

import com.seldedex.ma2.R
import custom.analytics.CustomAnalyticsEvent

/** The "visit reservation" tab. */
class ReservationFragment : ChromeTabFragment() {
    override val url: String get() = getString(R.string.custom_url_reservation)

    override fun createEvent(url: String) = CustomAnalyticsEvent.TapVisitReservation(url)

    companion object {
        fun newInstance() = ReservationFragment()
    }
}
