package com.tormevia.nmg.account

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import stubs.StartApp
import stubs.server.NewsApiServer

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

    fun waitFor(done: () -> Boolean) = com.tormevia.nmg.waitFor(cond = done)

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
