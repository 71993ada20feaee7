/*
 * Checks that one event reaches both the Firebase and Amplitude plugins with the same name, its
 * own property, and the shared properties that the analytics layer adds.
 */
package com.seldedex.ma2.analytics

import com.amplitude.android.Amplitude
import com.google.firebase.analytics.FirebaseAnalytics
import com.seldedex.ma2.testing.MaTestRunner
import custom.analytics.CustomAnalyticsEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(MaTestRunner::class)
class NautilusAnalyticsTest {
    @Test
    fun eventReachesEveryPluginWithNameAndProperties() {
        val url = "https://www.example.com/find-trip"
        // This is sent first so that the checked event carries it as its previous event.
        NautilusAnalytics.sendEvent(CustomAnalyticsEvent.ShowTopPage())
        NautilusAnalytics.sendEvent(CustomAnalyticsEvent.TapFindTravelDestination(url))

        // last() picks the second event.
        val (firebaseName, params) = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents.last()
        assertEquals("tap Find travel destination", firebaseName)
        assertEquals(url, params!!.getString("遷移先"))
        assertEquals("show top page", params.getString(PreviousEvent.KEY))
        // The timestamp varies, so only its presence is checked.
        assertNotNull(params.getString(EventDateTime.KEY))

        val (amplitudeName, properties) = Amplitude.instances.last().trackedEvents.last()
        assertEquals("tap Find travel destination", amplitudeName)
        assertEquals(url, properties!!["遷移先"])
        assertEquals("show top page", properties[PreviousEvent.KEY])
        // Both plugins must receive the same session id.
        assertEquals(params.getString(SessionId.KEY), properties[SessionId.KEY])
    }
}
