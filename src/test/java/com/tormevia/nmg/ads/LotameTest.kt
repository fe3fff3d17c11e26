/*
 * Checks which behaviour strings two Lotame helpers hand to their CrowdControl: the older one in
 * app.prefs and the newer one in utils. The newer helper checks the user's region with a geo-IP
 * lookup before it tracks anything. The tests answer that lookup either from a one-route local
 * HttpServer or from the local news API server, the same way the splash does. The newer helper's
 * private crowdControl field is read by reflection to compare what it sent.
 */
package com.tormevia.nmg.ads

import com.lotame.android.CrowdControl
import com.sun.net.httpserver.HttpServer
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.SplashActivity
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.LotameHelper
import com.tormevia.nmg.waitFor
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StartApp
import stubs.server.NewsApiServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LotameTest {

    @Test
    fun olderHelperSendsEachTrackedBehaviour() {
        // The older helper is a singleton, and its crowdControl exposes the list of strings it
        // sent.
        val helper = app.prefs.LotameHelper.getInstance()
        helper.trackShares("NMG", listOf("News", "Sport"))
        // containsAll allows other entries as well; tracking a share must send one string per
        // category.
        assertTrue(helper.crowdControl.sent.containsAll(listOf(
            "int=ExamplePublisher_Mobile : Android : NMG : Article Share : Article Category : News",
            "int=ExamplePublisher_Mobile : Android : NMG : Article Share : Article Category : Sport")))
    }

    private fun crowdControl(helper: LotameHelper) =
        LotameHelper::class.java.getDeclaredField("crowdControl").apply { isAccessible = true }.get(helper) as CrowdControl?

    /** The newer helper asks the geo-IP service (a local one answering [country]) as the splash does, then tracks a category. */
    private fun sentAfterRegionCheck(country: String): List<String> {
        // Port 0 lets the OS pick a free port, which is read back from geo.address.port when the
        // URL is built.
        val geo = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        geo.createContext("/json") { ex ->
            val body = "{\"country\":\"$country\"}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            // use closes the response body, which ends the exchange.
            ex.responseBody.use { it.write(body) }
        }
        geo.start()
        try {
            val helper = LotameHelper(NmgApplication.instance)
            // runBlocking waits for checkUserRegion to finish, so tracking happens only after the
            // region answer has been handled.
            runBlocking {
                helper.checkUserRegion(Request.Builder().url("http://127.0.0.1:${geo.address.port}/json").build(),
                    LotameHelper.RegionDetectionCallback(helper), null)
            }
            helper.trackAppCategory("News")
            // A helper without a CrowdControl counts as having sent nothing.
            return crowdControl(helper)?.sent ?: emptyList()
        } finally {
            // stop(0) shuts the server down at once, and the finally block runs even when the
            // lookup throws.
            geo.stop(0)
        }
    }

    @Test
    fun newerHelperTracksOnlyOutsideEurope() {
        // An answer of "HK" gives App Open and then the category.
        assertEquals(listOf(
            "int=SundayMore_NewsApp : Android : App Open",
            "int=SundayMore_NewsApp : Android : App Category : News"), sentAfterRegionCheck("HK"))
        // An answer of "FR" gives nothing.
        assertEquals(emptyList<String>(), sentAfterRegionCheck("FR"))
    }

    /** As from the start: the splash asks the stand-in server's geo-IP lookup, whose data places this machine in Hong Kong. */
    @Test
    fun splashStartsTheNewerHelperOutsideEurope() {
        val base = NewsApiServer.start()
        RetrofitClient.baseUrl = base
        // The splash's region check is sent to this server's geoip path.
        LotameHelper.regionCheckUrl = base + "geoip"
        try {
            StartApp.createProviders()
            // The CrowdControl from before the splash is kept, so the wait below can spot when a
            // different instance has been set.
            val before = crowdControl(LotameHelper.shared)
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            waitFor { crowdControl(LotameHelper.shared).let { it !== before && it!!.sent.isNotEmpty() } }
            // The splash itself sends only App Open.
            assertEquals(listOf("int=SundayMore_NewsApp : Android : App Open"), crowdControl(LotameHelper.shared)!!.sent)
        } finally {
            // The server is stopped even if the wait or the assertion fails.
            NewsApiServer.stop()
        }
    }
}
