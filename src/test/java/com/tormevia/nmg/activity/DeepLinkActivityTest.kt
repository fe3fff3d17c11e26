/*
 * Launches DeepLinkActivity through its launcher, builds it from the captured intent, and checks
 * which screen it forwards to for share ids with anchors, video ids and links, ids the server
 * cannot resolve, and missing posts. Robolectric does not start activities on its own: each launch
 * is read back from the application's shadow with nextStartedActivity and built by hand, so
 * resolve and article chain launcher, link screen and article screen. The article tests then drive
 * the article screen's bookmark, share and in-article link handling. Every test points
 * RetrofitClient at a freshly started NewsApiServer and clears the stored token, so only the
 * bookmark test runs signed in.
 */
package com.tormevia.nmg.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.widget.NewsDetailView
import kotlinx.coroutines.runBlocking
import com.tormevia.nmg.closeWindows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.NewsApiServer
import java.time.Duration
import com.tormevia.nmg.activity.newsdetail.NewsDetailActivity as ArticleActivity

/** A shared link resolved by DeepLinkActivity, and the article screen it opens, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkActivityTest {
    /**
     * Read on each access, since Robolectric creates a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as NmgApplication
    /**
     * A resumed plain activity to launch from; lazy, so it is built only when a test launches
     * something.
     */
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun server() {
        RetrofitClient.baseUrl = NewsApiServer.start()
        // Clears any session a previous test left in preferences, so each test starts logged out.
        app.preferences.accessToken = ""
    }

    @After
    fun stop() {
        closeWindows()
        NewsApiServer.stop()
    }

    /**
     * Wraps the shared waitFor with a 30 second limit and a label naming what was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.tormevia.nmg.waitFor(what, Duration.ofSeconds(30), cond = cond)

    /** Starts DeepLinkActivity through its launcher and waits for the screen it hands on to. */
    private fun resolve(shareId: String, backedUrl: String? = null): Pair<DeepLinkActivity, Intent> {
        // Launching from host records the intent on the application's shadow; nothing runs until
        // the next line builds the activity from it.
        DeepLinkActivity.launcher.launch(host, shareId, false, backedUrl)
        // nextStartedActivity also removes that intent, so the peek below sees only what the link
        // screen itself starts.
        val link = Robolectric.buildActivity(DeepLinkActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The link screen resolves the id after setup returns, so the test polls until it has
        // started its next screen.
        waitFor("the next screen") { shadowOf(app).peekNextStartedActivity() != null }
        // Returns the link screen, for its finishing state, together with the intent it started.
        return link to shadowOf(app).nextStartedActivity
    }

    private fun article(intent: Intent): ArticleActivity {
        // Fails at once if the link led anywhere but the article screen.
        assertEquals(ArticleActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
        // The article loads after setup returns; the page counts as ready once its view holder has
        // a current article.
        waitFor("the article") { page(a)?.currentArticle != null }
        return a
    }

    /**
     * ViewPager2 keeps a RecyclerView as its child; the holder at position 0 is null until bound,
     * and the cast yields null if it is not a NewsDetailView.
     */
    private fun page(a: ArticleActivity): NewsDetailView? =
        (a.findViewById<ViewPager2>(R.id.detailViewPage).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(0)?.itemView as? NewsDetailView

    private fun web(a: ArticleActivity) = page(a)!!.findViewById<WebView>(R.id.wv_detail_content)

    @Test
    fun postShareIdOpensTheArticleAtItsAnchor() {
        // The text after "#" names an anchor inside the article, checked in the script below.
        val (link, next) = resolve("mtr-new-line-opens#part2")
        assertTrue(link.isFinishing)
        val a = article(next)
        assertEquals("港鐵新線通車 首日客量創新高", page(a)!!.findViewById<TextView>(R.id.tv_detail_title).text)
        // Simulates the web content finishing to load, the point after which the screen scrolls to
        // the anchor.
        shadowOf(web(a)).webViewClient.onPageFinished(web(a), a.details[0].url) // the content has loaded
        // The scroll is requested by JavaScript that looks up the element whose id is the anchor,
        // here "part2".
        assertTrue(shadowOf(web(a)).lastEvaluatedJavascript.contains("getElementById(\"part2\")"))
    }

    @Test
    fun videoIdOrLinkOpensTheVideoScreen() {
        // A numeric id with a video url leads to the video screen with 501 as an int extra and the
        // url passed on unchanged.
        val (_, next) = resolve("501", "https://www.example.com/video/501")
        assertEquals(VideosDetailActivity::class.java.name, next.component!!.className)
        assertEquals(501, next.getIntExtra("detail_id", 0))
        assertEquals("https://www.example.com/video/501", next.getStringExtra("detail_backed_url"))
        // Without a backed url the id comes from the link itself, so ".../video/502" yields 502.
        val (_, linked) = resolve("https://news.example/video/502") // the link the video screen shares
        assertEquals(VideosDetailActivity::class.java.name, linked.component!!.className)
        assertEquals(502, linked.getIntExtra("detail_id", 0))
    }

    @Test
    fun idTheServerCannotAnswerOpensTheBackedUrl() {
        // The server knows no post under this id, so the link screen falls back to the backed url
        // in WebViewActivity and still finishes.
        val (link, next) = resolve("news/only-on-the-web", "https://news.example/news/only-on-the-web")
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://news.example/news/only-on-the-web", next.getStringExtra("url"))
        assertTrue(link.isFinishing)
    }

    @Test
    fun postsLinkOpensTheArticle() {
        // The link's slug resolves to the post whose title is checked below, the same post 102
        // that the in-article link test reaches.
        val a = article(resolve("https://news.example/news/typhoon-signal-eight").second)
        assertEquals("颱風逼近 天文台考慮改發八號風球", page(a)!!.findViewById<TextView>(R.id.tv_detail_title).text)
    }

    @Test
    fun missingPostShowsTheMessageAndCloses() {
        // Built by hand rather than through resolve, since resolve waits for a next screen and a
        // missing post starts none.
        DeepLinkActivity.launcher.launch(host, "https://news.example/news/no-such-post", false, null)
        val link = Robolectric.buildActivity(DeepLinkActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The toast follows the server's answer, so it is polled.
        waitFor("the message") { ShadowToast.getLatestToast() != null }
        assertEquals("文章不存在或已被刪除", ShadowToast.getTextOfLatestToast())
        waitFor("the close") { link.isFinishing }
        // Peeking leaves the queue unchanged; null shows the link screen started nothing before
        // finishing.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun bookmarkAddsAndRemovesThePost() {
        val repo = RepositoryImp()
        // nanoTime makes each email unique, so signup never meets an account left on the same
        // server by another test.
        val login = runBlocking { repo.signup(RetrofitClient.token, "deeplink${System.nanoTime()}@example.com", "secret12") }
        val token = "Bearer ${login.access_token}"
        // Stored before the article opens, so its bookmark button acts for this account.
        app.preferences.accessToken = token
        val a = article(resolve("101").second)
        // Asks the server directly whether post 101 is among the first 100 bookmarks, independent
        // of what the screen shows.
        fun marked() = runBlocking { repo.getBookMarkList(token, 0, 100) }.data.any { it.id == 101 }

        a.findViewById<View>(R.id.rl_bookmark).performClick()
        // The tip appears once the bookmark is done; the server is checked after it.
        waitFor("the bookmark") { a.findViewById<View>(R.id.rl_collect_tip).visibility == View.VISIBLE }
        assertTrue(marked())
        a.findViewById<View>(R.id.rl_bookmark).performClick()
        // The second tap removes the bookmark; the server is polled until the post drops out.
        waitFor("the removal") { !marked() }
    }

    @Test
    fun shareFiresAChooserWithTheArticleUrl() {
        val a = article(resolve("101").second)
        a.findViewById<View>(R.id.rl_share).performClick()
        // The click starts the chooser synchronously; the shared text sits in the intent it wraps
        // under EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(a.details[0].universal_url, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun linkToAnotherArticleOpensIt() {
        val a = article(resolve("101").second)
        // Feeds a link tapped inside the article to the web client; an article link starts a new
        // article screen instead of loading in the web view.
        shadowOf(web(a)).webViewClient.shouldOverrideUrlLoading(web(a), "https://news.example/news/typhoon-signal-eight")
        waitFor("the linked article") { shadowOf(app).peekNextStartedActivity() != null }
        val linked = article(shadowOf(app).nextStartedActivity)
        // The linked slug resolves to post 102.
        assertEquals(102, page(linked)!!.currentArticle!!.id)
    }
}
