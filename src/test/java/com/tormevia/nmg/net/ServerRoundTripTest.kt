/*
 * Calls the app's RepositoryImp suspend methods directly inside runBlocking against NewsApiServer,
 * with no UI. The first test chains sign-up, login, the news list, one post's detail, a bookmark
 * and the bookmark list, each step using values returned by the step before. The second test
 * checks that a rejected login surfaces as an HttpException whose error body parses into
 * ResponseData.
 */
package com.tormevia.nmg.net

import com.google.gson.Gson
import com.tormevia.nmg.model.ResponseData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import stubs.server.NewsApiServer

/** The app's own RepositoryImp against the stand-in API: an account, a post, a bookmark, a refused login. */
@RunWith(RobolectricTestRunner::class)
class ServerRoundTripTest {
    /**
     * Each test gets its own repository, since JUnit creates a new instance for every test.
     */
    private val repository = RepositoryImp()

    @Before
    fun pointAtStandIn() {
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stop() = NewsApiServer.stop()

    @Test
    fun signUpLogInReadBookmarkAndList() = runBlocking {
        val device = RetrofitClient.token
        repository.signup(device, "reader@news.example", "secret123")
        val login = repository.loginWithEmail(device, "reader@news.example", "secret123")
        // Bookmark calls take the token with the Bearer prefix already attached.
        val token = "Bearer " + login.access_token

        val post = repository.getNews(0, 0).data!!.first { it.type != "ad" }
        val detail = repository.getDetail(post.id.toString())
        assertEquals(post.title, detail.title)

        repository.postBookMark(token, device, post.id.toString())
        val bookmarks = repository.getBookMarkList(token, 0, 10).data!!
        // A fresh account that has saved only this post must list exactly that one bookmark.
        assertEquals(listOf(post.id), bookmarks.map { it.id })
    }

    @Test
    fun wrongPasswordComesBackAsTheLoginError() = runBlocking {
        val error = try {
            repository.loginWithEmail(RetrofitClient.token, "demo@news.example", "not-the-password")
            // A login that succeeds yields null, so the error!! below fails the test.
            null
        } catch (e: HttpException) {
            // Retrofit throws HttpException on a non-2xx response; the error body is read once as
            // a string and parsed with Gson.
            Gson().fromJson(e.response()!!.errorBody()!!.string(), ResponseData::class.java).error
        }
        assertTrue(error!!.message.isNotEmpty())
        assertEquals("00102002", error.code)
    }
}
