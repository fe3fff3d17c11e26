package com.tormevia.nmg.account

import android.os.Looper
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.StartApp
import stubs.server.NewsApiServer
import java.time.Duration

/** Account tests run against a fresh stand-in API server; the session steps they share. */
abstract class StandInTest {
    val prefs get() = NmgApplication.instance.preferences
    val repository = RepositoryImp()

    @Before
    fun startServer() {
        StartApp.createProviders()
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stopServer() = NewsApiServer.stop()

    /** Runs the main looper (and its clock) until [done] holds; requests answer on OkHttp threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun loginFails(email: String, pwd: String) = runBlocking {
        runCatching { repository.loginWithEmail(RetrofitClient.token, email, pwd) }.isFailure
    }

    /** Signs [email] up and stores the session and user id as the login screen does. */
    fun signedIn(email: String, pwd: String = "password1") = runBlocking {
        val result = repository.signup(RetrofitClient.token, email, pwd)
        prefs.accessToken = "Bearer " + result.access_token
        prefs.refreshToken = result.refresh_token
        prefs.expiredIn = result.expires_in
        NmgApplication.instance.setUserId(repository.getUserInfo("0").user_id)
    }
}
