/*
 * Runs RepositoryImp and NmgApplication against an in-process HttpServer that answers auth/refresh
 * and posts, and checks when the stored access token gets refreshed. Companion fields are shared
 * between the server's handler threads and the tests. setUp resets each of them and stores an
 * already expired token before every test. The refresh handler counts calls and can be held on
 * refreshGate to act as a slow network. The posts handler records the Authorization header of each
 * request.
 */
package com.tormevia.nmg

import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import com.tormevia.nmg.activity.ContactUsActivity
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The stored access token is refreshed once its expiry (epoch seconds) has passed, and only then.
 * A local server answers auth/refresh and posts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = NmgApplication::class)
class TokenRefreshTest {

    companion object {
        var refreshCalls = 0
        var refreshStatus = 200
        /** auth/refresh answers once this is open (or after 5 s); refreshAnswered tells it did. */
        var refreshGate = CountDownLatch(0)
        @Volatile var refreshAnswered = false
        val authorizations = mutableListOf<String?>()
        /**
         * Port 0 lets the system choose a free port. The server starts once, when the companion is
         * first used, and every test shares it.
         */
        val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/news/v1/auth/refresh") { ex ->
                refreshCalls++
                refreshGate.await(5, TimeUnit.SECONDS)
                refreshAnswered = true
                val body = if (refreshStatus == 200)
                    """{"access_token":"NEW","refresh_token":"R2","expires_in":2000000000}"""
                else """{"error":{"code":"00101009","message":"invalid refresh token"}}"""
                // body.length counts characters. Both bodies are ASCII, so it equals the number of
                // bytes written.
                ex.sendResponseHeaders(refreshStatus, body.length.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            createContext("/news/v1/posts") { ex ->
                authorizations.add(ex.requestHeaders.getFirst("Authorization"))
                val body = """{"meta":{"total_count":0,"next":"","previous":""},"data":[]}"""
                ex.sendResponseHeaders(200, body.length.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
    }

    private val prefs get() = NmgApplication.instance.preferences

    @Before
    fun setUp() {
        RetrofitClient.baseUrl = "http://127.0.0.1:${server.address.port}/news/v1/"
        refreshCalls = 0
        refreshStatus = 200
        refreshGate = CountDownLatch(0)
        refreshAnswered = false
        authorizations.clear()
        prefs.accessToken = "Bearer OLD"
        prefs.refreshToken = "R1"
        // An expiry of 1000 seconds after the epoch is long past, so the first request must
        // refresh.
        prefs.expiredIn = 1000
    }

    @Test
    fun expiredTokenIsRefreshedOnceThenUsed() = runBlocking {
        val repository = RepositoryImp()
        // Two requests: only the first should trigger a refresh, and both should carry the new
        // token.
        repository.getNews(1, 0)
        repository.getNews(1, 10)

        assertEquals(1, refreshCalls)
        assertEquals(listOf("Bearer NEW", "Bearer NEW"), authorizations)
        // The answer's expires_in, 2000000000, is stored as the new expiry.
        assertEquals(2000000000, prefs.expiredIn)
    }

    @Test
    fun rejectedRefreshClearsCredentials() = runBlocking {
        // A 400 answer is expected to make refreshToken clear all three stored credentials.
        refreshStatus = 400
        (RuntimeEnvironment.getApplication() as NmgApplication).refreshToken()

        assertEquals(1, refreshCalls)
        assertEquals("", prefs.accessToken)
        assertEquals("", prefs.refreshToken)
        assertEquals(0, prefs.expiredIn)
    }

    @Test
    fun returningToTheAppRefreshesWithoutHoldingTheScreen() {
        refreshGate = CountDownLatch(1) // a slow network
        // Pausing, stopping and then starting again takes the activity to the background and back.
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().pause().stop() // to the background
        screen.start() // and back, with the token expired

        // The gate still holds the handler, so a false refreshAnswered shows start returned
        // without waiting on the network.
        assertFalse(refreshAnswered) // the screen came back before the refresh's answer
        refreshGate.countDown()
        waitFor("the refreshed token") { prefs.accessToken == "Bearer NEW" }
        assertEquals(1, refreshCalls)
    }
}
