/*
 * Drives the video detail screen under Robolectric against a local news API server. The screen is
 * opened either from a list row, with a list holding only that video, or by share id. Every helper
 * that opens it (launched, fromList, byShareId) builds the activity from the last intent the
 * application shadow was asked to start. Expected data is fetched directly with RepositoryImp
 * inside runBlocking and compared with what the screen lists or shows. Each test records uncaught
 * exceptions on the test thread in crashes, and teardown fails the test if any were recorded.
 */
package com.tormevia.nmg.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.mobile.app.adapter.VideoListAdapter
import com.mobile.app.util.PlayListCache
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.VideoData
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.android.synthetic.main.activity_detail.*
import kotlinx.android.synthetic.main.view_video_detail.*
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.NewsApiServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideosDetailActivityTest {
    private lateinit var base: String
    /**
     * Filled by the handler set in setUp and checked as empty in tearDown.
     */
    private val crashes = mutableListOf<Throwable>()
    /**
     * This getter reads the current application on each use rather than keeping one from an
     * earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        base = NewsApiServer.start()
        RetrofitClient.baseUrl = base
        // Only the test thread's own handler is set, so exceptions thrown on other threads are not
        // collected here.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    @After
    fun tearDown() {
        NewsApiServer.stop()
        // The handler is cleared before the check, so later tests start without it.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes) // what would have closed the app
    }

    /**
     * Passes Duration.ZERO as the step to the shared waitFor and keeps its other defaults.
     */
    private fun waitFor(what: () -> Boolean) = com.tormevia.nmg.waitFor(step = Duration.ZERO, cond = what)

    /** The screen the app was last asked to start. */
    private fun launched(): VideosDetailActivity =
        Robolectric.buildActivity(VideosDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

    /** Opened from a list row, as ItemVideo does from its activity. */
    private fun fromList(v: VideoData, showMoreList: Boolean): VideosDetailActivity {
        // This host serves only as the context for VideosDetailActivity.start.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        VideosDetailActivity.start(host, v.id, v.title, listOf(v), showMoreList)
        return launched()
    }

    private fun byShareId(id: String): VideosDetailActivity {
        VideosDetailActivity.startByShareId(app, id)
        return launched()
    }

    /**
     * The video is fetched synchronously through the same repository the screen uses, so the
     * expected titles are the server's own.
     */
    private fun video(id: String): VideoData = runBlocking { RepositoryImp().getVideoById(id) }

    @Test
    fun showsTitleAndPlayerFromListAndByShareId() {
        val v = video("501")
        val fromList = fromList(v, false)
        waitFor { fromList.detail_view.tv_video_title.text.toString() == v.title }
        assertNotNull(fromList.detail_view.playerBinder)
        val byShare = byShareId("502")
        waitFor { byShare.detail_view.tv_video_title.text.toString() == video("502").title }
        assertNotNull(byShare.detail_view.playerBinder)
    }

    @Test
    fun playlistListsTheServersVideosPageByPage() {
        // Empties the cached playlists so the screen has to load them from the server.
        PlayListCache.update(emptyList()) // as on the first start
        val v = video("501")
        val activity = fromList(v, true)
        val rv = activity.detail_view.rv_float
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        // Offset 0 gives the first page; the next page is requested at offset firstPage.size.
        val firstPage = runBlocking { RepositoryImp().getVideoByPlayList(0, v.playlist_id) }.data
        assertEquals(firstPage.size, rv.adapter!!.itemCount)
        // Calling onDataLoaded directly stands in for reaching the end of the list and asks for
        // the next page.
        activity.onDataLoaded() // the view asks for the next page at the list's end
        val secondPage = runBlocking { RepositoryImp().getVideoByPlayList(firstPage.size, v.playlist_id) }.data
        assertTrue(secondPage.isNotEmpty())
        waitFor { rv.adapter!!.itemCount == firstPage.size + secondPage.size }
        assertEquals(View.VISIBLE, activity.detail_view.ll_float_list.visibility)
        // The tab row must hold two children, one per playlist the server returns.
        assertEquals(2, activity.detail_view.ll_playlists.childCount) // the stand-in's playlists as tabs
    }

    /** Counts the screen's finished requests (failed or not) from now on. */
    private fun answers(activity: VideosDetailActivity): () -> Int {
        // The count starts at -1 because observeForever delivers the current value at once, which
        // brings it to 0. Only requests that finish after this call are counted: for example, two
        // requests that finish give 2.
        var count = -1 // the last value comes at once
        activity.getViewModel().finally.observeForever { count++ }
        return { count }
    }

    private fun listedIds(rv: androidx.recyclerview.widget.RecyclerView) =
        (rv.adapter as VideoListAdapter<*>).getItems().map { (it as VideoData).id }

    @Test
    fun switchingPlaylistsBeforeTheAnswerListsOnlyTheLastOne() {
        PlayListCache.update(emptyList())
        val v = video("501")
        val activity = fromList(v, true)
        val rv = activity.detail_view.rv_float
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        val answered = answers(activity)
        val tabs = activity.detail_view.ll_playlists
        // The tab for another playlist is clicked first, then the tab for v's own playlist, both
        // before either answer has arrived.
        tabs.getChildAt(PlayListCache.playLists.indexOfFirst { it.id != v.playlist_id }).performClick()
        tabs.getChildAt(PlayListCache.playLists.indexOfFirst { it.id == v.playlist_id }).performClick()
        // Both requests must finish, yet the list must end up holding only the first page of the
        // playlist clicked last.
        waitFor { answered() == 2 }
        val firstPage = runBlocking { RepositoryImp().getVideoByPlayList(0, v.playlist_id) }.data
        assertEquals(firstPage.map { it.id }, listedIds(rv))
        // No toast means that neither request reported a failure.
        assertNull(ShadowToast.getTextOfLatestToast()) // nothing failed
        activity.onDataLoaded() // the next page follows the first
        val secondPage = runBlocking { RepositoryImp().getVideoByPlayList(firstPage.size, v.playlist_id) }.data
        // The third answer is the next page, which must be appended after the first page.
        waitFor { answered() == 3 }
        assertEquals((firstPage + secondPage).map { it.id }, listedIds(rv))
    }

    @Test
    fun aNextPageThatFailedIsAskedForAgain() {
        PlayListCache.update(emptyList())
        val v = video("501")
        val activity = fromList(v, true)
        val rv = activity.detail_view.rv_float
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        val firstPage = listedIds(rv)
        val answered = answers(activity)
        // With the server stopped, the next-page request fails; the screen still counts it as one
        // answer.
        NewsApiServer.stop()
        activity.onDataLoaded()
        waitFor { answered() == 1 } // no server: the request failed
        // The server is restarted on its previous port, so the base URL already set in
        // RetrofitClient still reaches it.
        NewsApiServer.start(URL(base).port)
        // The same next page is requested again, and the list must end as the first page followed
        // by the second page's ids.
        activity.onDataLoaded()
        val secondPage = runBlocking { RepositoryImp().getVideoByPlayList(firstPage.size, v.playlist_id) }.data
        assertTrue(secondPage.isNotEmpty())
        waitFor { listedIds(rv) == firstPage + secondPage.map { it.id } }
    }

    @Test
    fun pickingAVideoSwitchesToIt() {
        val v = video("501")
        val activity = fromList(v, true)
        val rv = activity.detail_view.rv_float
        waitFor { (rv.adapter?.itemCount ?: 0) > 1 }
        // The list is measured and laid out at a fixed 1080x1920, so view holders exist for its
        // rows before a row is clicked.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Picking a row starts a new detail screen, and its title must differ from v's.
        val picked = launched()
        waitFor { picked.detail_view.tv_video_title.text.isNotEmpty() }
        assertTrue(picked.detail_view.tv_video_title.text.toString() != v.title)
    }

    /**
     * Returns the raw bookmark list that the server holds for the given Authorization token.
     */
    private fun videoBookmarks(token: String): String {
        val c = URL(base + "bookmarks/videos").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", token)
        return c.inputStream.bufferedReader().readText()
    }

    @Test
    fun bookmarkAddsAndRemovesOnTheServer() {
        // Each test signs up its own email address, so bookmarks never carry over between tests.
        val login = runBlocking { RepositoryImp().signup(RetrofitClient.token, "v@example.com", "secret1") }
        // The token is stored with the "Bearer " prefix, in the same form the requests below send
        // it.
        val token = "Bearer " + login.access_token
        com.tormevia.nmg.NmgApplication.instance.preferences.accessToken = token
        val activity = byShareId("501")
        waitFor { activity.rl_bookmark.visibility == View.VISIBLE }
        activity.rl_bookmark.performClick()
        waitFor { videoBookmarks(token).contains("\"id\":501") }
        // Waiting for the tip ensures the screen has handled the answer before the video is opened
        // again.
        waitFor { activity.rl_collect_tip.visibility == View.VISIBLE } // the screen has taken the answer
        val reopened = byShareId("501")
        // A non-null color filter marks the filled icon; the reopened screen reads the bookmark
        // state from the server.
        waitFor { reopened.iv_bookmark.colorFilter != null } // the filled icon
        reopened.rl_bookmark.performClick()
        waitFor { !videoBookmarks(token).contains("\"id\":501") }
    }

    @Test
    fun aRefreshShowsTheVideoAsTheServerNowAnswersIt() {
        val login = runBlocking { RepositoryImp().signup(RetrofitClient.token, "r@example.com", "secret1") }
        val token = "Bearer " + login.access_token
        com.tormevia.nmg.NmgApplication.instance.preferences.accessToken = token
        val activity = byShareId("501")
        waitFor { activity.rl_bookmark.visibility == View.VISIBLE }
        // The icon starts unfilled, since this new user has no bookmarks yet.
        assertNull(activity.iv_bookmark.colorFilter)
        // The bookmark is added outside the screen, so only the refresh event can bring the change
        // to it.
        runBlocking { RepositoryImp().addBookmark(token, RetrofitClient.token, "501", "video") } // from another screen
        EventBus.getDefault().post(NmgMessageEvent.refreshDetailData())
        waitFor { activity.iv_bookmark.colorFilter != null } // the filled icon
    }

    @Test
    fun aBookmarkedVideoOpenedFromItsPlaylistRowShowsTheFilledIcon() {
        val login = runBlocking { RepositoryImp().signup(RetrofitClient.token, "p@example.com", "secret1") }
        val token = "Bearer " + login.access_token
        com.tormevia.nmg.NmgApplication.instance.preferences.accessToken = token
        runBlocking { RepositoryImp().addBookmark(token, RetrofitClient.token, "502", "video") }
        val rv = fromList(video("501"), true).detail_view.rv_float
        waitFor { (rv.adapter?.itemCount ?: 0) > 1 }
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        // Finds the row for video 502, which was bookmarked before the screen opened.
        val row = (rv.adapter as VideoListAdapter<*>).getItems().indexOfFirst { (it as VideoData).id == 502 }
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val picked = launched()
        waitFor { picked.rl_bookmark.visibility == View.VISIBLE }
        assertNotNull(picked.iv_bookmark.colorFilter) // the filled icon
    }

    @Test
    fun shareFiresAChooser() {
        val activity = byShareId("501")
        waitFor { activity.rl_share.visibility == View.VISIBLE }
        activity.rl_share.performClick()
        // The chooser may be started through either the application or the activity, so both
        // shadows are checked.
        val chooser = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must contain the video's path, which ends in its id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/video/501"))
    }

    @Test
    fun anErrorAnswerFallsBackToTheWebPage() {
        // Id 999 gets an error answer, and backedUrl gives the screen a web page to fall back to.
        VideosDetailActivity.startByShareId(app, "999", backedUrl = base + "video/999")
        val activity = launched()
        // The screen finishes itself and starts WebViewActivity, passing the backup URL in the
        // "url" extra.
        waitFor { activity.isFinishing }
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(base + "video/999", web.getStringExtra("url"))
    }

    @Test
    fun anErrorAnswerWithoutWebPageShowsTheServersMessage() {
        val activity = byShareId("999")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // With no backup URL, the server's error message appears as a toast and the loading view
        // is hidden.
        assertEquals("影片不存在", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.loading.visibility)
    }
}
