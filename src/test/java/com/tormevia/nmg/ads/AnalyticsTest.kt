/*
 * Replaces FirebaseAnalytics under Robolectric with a shadow that records screen names and events
 * in static lists. The tests then check what a screen's lifecycle and a campaign link send.
 * setCurrentScreen is only recorded, while logEvent also runs the real method, so events still
 * reach the measurement SDK and can be found in its VERBOSE log under tag "FA". The lists are
 * shared by every test, so setup clears them after granting permissions and creating providers.
 */
package com.tormevia.nmg.ads

import android.app.Activity
import android.os.Bundle
import android.util.Log
import app.prefs.AnalyticsTracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.tormevia.nmg.activity.ContactUsActivity
import com.tormevia.nmg.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.StartApp
import java.time.Duration

/** Records what reaches Firebase Analytics' API; events go on to the measurement SDK. */
@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    /**
     * The real instance behind this shadow, injected by Robolectric; directlyOn needs it to reach
     * the real logEvent.
     */
    @RealObject
    lateinit var real: FirebaseAnalytics

    companion object {
        /**
         * These lists sit in the companion object, so records collect across instances and are
         * kept between tests until cleared.
         */
        val screens = mutableListOf<String?>()
        val events = mutableListOf<Pair<String, Bundle?>>()
    }

    @Implementation
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        screens += screenName
    }

    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to params
        // directlyOn runs FirebaseAnalytics' own logEvent and bypasses the shadow, so the call
        // does not loop back into this method.
        Shadow.directlyOn<Unit, FirebaseAnalytics>(real, FirebaseAnalytics::class.java, "logEvent",
            ClassParameter.from(String::class.java, name), ClassParameter.from(Bundle::class.java, params))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseAnalytics::class])
class AnalyticsTest {
    @Before
    fun clear() {
        StartApp.grantInstallPermissions()
        StartApp.createProviders()
        // Makes ShadowLog keep the SDK's VERBOSE messages under tag "FA".
        ShadowLog.setLoggable("FA", Log.VERBOSE)
        ShadowFirebaseAnalytics.screens.clear()
        ShadowFirebaseAnalytics.events.clear()
    }

    @Test
    fun screenViewThenBounceAndDropOffWhenTheAppIsLeft() {
        // Setup followed by pause and stop plays out opening the screen and then leaving the app.
        Robolectric.buildActivity(ContactUsActivity::class.java).setup().pause().stop()
        assertEquals(listOf("contact_us_view"), ShadowFirebaseAnalytics.screens)
        val events = ShadowFirebaseAnalytics.events
        // Leaving the screen must give two app_bounce_rate events followed by one drop_off event.
        assertEquals(listOf("app_bounce_rate", "app_bounce_rate", "drop_off"), events.map { it.first })
        // The drop_off event's "page" parameter holds the activity's simple class name.
        assertEquals("ContactUsActivity", events[2].second!!.getString("page"))
    }

    @Test
    fun campaignLinkLogsItsUtmSource() {
        AnalyticsTracker.instance.trackCustomCampaign("https://news.example/a?utm_source=fb&utm_campaign=c1")
        // single fails if custom_campaign was logged zero times or more than once.
        val params = ShadowFirebaseAnalytics.events.single { it.first == "custom_campaign" }.second!!
        assertEquals("fb", params.getString("source"))
        assertEquals("c1", params.getString("campaign"))
        // The measurement SDK takes the event in (its log at VERBOSE says so).
        waitFor(timeout = Duration.ofSeconds(30)) { ShadowLog.getLogsForTag("FA").any { it.msg.startsWith("Logging event: origin=app,name=custom_campaign,") } }
    }
}
