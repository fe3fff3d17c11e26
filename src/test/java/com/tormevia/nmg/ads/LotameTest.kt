package com.tormevia.nmg.ads

import com.lotame.android.CrowdControl
import com.sun.net.httpserver.HttpServer
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.utils.LotameHelper
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LotameTest {

    @Test
    fun olderHelperSendsEachTrackedBehaviour() {
        val helper = app.prefs.LotameHelper.getInstance()
        helper.trackShares("NMG", listOf("News", "Sport"))
        assertTrue(helper.crowdControl.sent.containsAll(listOf(
            "int=ExamplePublisher_Mobile : Android : NMG : Article Share : Article Category : News",
            "int=ExamplePublisher_Mobile : Android : NMG : Article Share : Article Category : Sport")))
    }

    /** The newer helper asks the geo-IP service (a local one answering [country]) as the splash does, then tracks a category. */
    private fun sentAfterRegionCheck(country: String): List<String> {
        val geo = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        geo.createContext("/json") { ex ->
            val body = "{\"country\":\"$country\"}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        geo.start()
        try {
            val helper = LotameHelper(NmgApplication.instance)
            runBlocking {
                helper.checkUserRegion(Request.Builder().url("http://127.0.0.1:${geo.address.port}/json").build(),
                    LotameHelper.RegionDetectionCallback(helper), null)
            }
            helper.trackAppCategory("News")
            val field = LotameHelper::class.java.getDeclaredField("crowdControl").apply { isAccessible = true }
            return (field.get(helper) as CrowdControl?)?.sent ?: emptyList()
        } finally {
            geo.stop(0)
        }
    }

    @Test
    fun newerHelperTracksOnlyOutsideEurope() {
        assertEquals(listOf(
            "int=SundayMore_NewsApp : Android : App Open",
            "int=SundayMore_NewsApp : Android : App Category : News"), sentAfterRegionCheck("HK"))
        assertEquals(emptyList<String>(), sentAfterRegionCheck("FR"))
    }
}
