/*
 * Hosts the bookmarks fragment in a bare FragmentActivity against a local news API server and
 * checks it through the texts shown in its view. A logged-in user sees bookmarks made through
 * RepositoryImp and one added after an AddCollect event, and loses a deleted one after a
 * RefreshCollectPage event. A logged-out user gets a login button that starts LoginActivity. open
 * creates the host controller and teardown destroys it, so every test must call open.
 */
package com.tormevia.nmg.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.LoginActivity
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StartApp
import stubs.server.NewsApiServer
import java.time.Duration

/** The bookmarks tab against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CollectPageTest {
    private val repository = RepositoryImp()
    /**
     * This getter reads the application's preferences again on each use.
     */
    private val prefs get() = NmgApplication.instance.preferences
    private lateinit var host: ActivityController<FragmentActivity>
    /**
     * JUnit makes a new test object for each test, so each test gets its own fragment.
     */
    private val page = CollectPage()

    @Before
    fun server() {
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stop() {
        host.destroy()
        NewsApiServer.stop()
    }

    private fun open() {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow attaches the fragment at once, so requireView works right after open.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    private fun texts() = StartApp.texts(page.requireView())

    /**
     * Uses the access token stored at the time of the call, so the login must have happened first.
     */
    private fun bookmark(id: Int) = runBlocking { repository.postBookMark(prefs.accessToken, RetrofitClient.token, id.toString()) }

    /**
     * Uses a 20 s timeout and a 100 ms step to allow for network round trips.
     */
    private fun waitFor(cond: () -> Boolean) = com.tormevia.nmg.waitFor(timeout = Duration.ofSeconds(20), step = Duration.ofMillis(100), cond = cond)

    @Test
    fun loggedInUserSeesBookmarksAndOneAddedInTheArticle() {
        runBlocking {
            // The token is stored with the "Bearer " prefix, the form that bookmark calls send.
            prefs.accessToken = "Bearer " + repository.loginWithEmail(RetrofitClient.token, "demo@news.example", "demo1234").access_token
        }
        bookmark(105)
        open()
        // Waits until the title of bookmarked post 105 appears.
        waitFor { "電影節公布片單 二百部作品參展" in texts() }

        bookmark(109)
        // The server-side bookmark is made before the event is posted, so the page's reload finds
        // it.
        EventBus.getDefault().post(NmgMessageEvent.AddCollect(109))
        waitFor { "十大點心推介 平民價位食到飽" in texts() }
        // The earlier bookmark must still be listed next to the new one.
        assertTrue("電影節公布片單 二百部作品參展" in texts())

        // The bookmark is deleted on the server, and only the refresh event below tells the page
        // about it.
        runBlocking { repository.delBookMark(prefs.accessToken, RetrofitClient.token, "105") }
        EventBus.getDefault().post(NmgMessageEvent.RefreshCollectPage()) // as the article screens post after a change
        waitFor { "電影節公布片單 二百部作品參展" !in texts() }
    }

    @Test
    fun loggedOutUserIsOfferedTheLoginScreen() {
        // An empty access token counts as logged out.
        prefs.accessToken = ""
        open()
        val login = page.requireView().findViewById<View>(R.id.btn_login)
        // isShown needs the button and all of its ancestors to be visible.
        assertTrue(login.isShown)
        login.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(host.get()).nextStartedActivity.component!!.className)
    }
}
