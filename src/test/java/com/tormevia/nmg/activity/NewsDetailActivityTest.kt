/*
 * Starts NewsDetailActivity through its launcher from a plain host activity, builds it from the
 * captured intent, and waits for the shown page to hold an article before checking what the screen
 * shows and does against NewsApiServer. Articles live in a ViewPager2 whose pages are
 * NewsDetailView items reached through its inner RecyclerView; the activity's details list lines
 * up with those positions. Tests cover the title and category, swiping to a neighbour and the
 * bounce event it logs, bookmarking signed in and out, sharing, the image gallery, tag lists, the
 * web-page fallback, the banner slot and the member paywall. Each test starts logged out, and
 * tests that need a session store a Bearer token before opening.
 */
package com.tormevia.nmg.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.prefs.AnalyticsTracker
import app.ui.ImageJsBridge
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.closeWindows
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.widget.ArticleExclusiveView
import com.tormevia.nmg.widget.NewsDetailView
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.server.NewsApiServer
import java.net.URLDecoder
import java.time.Duration

/** The article screen as its callers start it, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as NmgApplication
    /** The callers (MainActivity, NotificationActivity, TagListActivity) start it from an activity. */
    private val host by lazy { Robolectric.buildActivity(android.app.Activity::class.java).setup().get() }

    @Before
    fun server() {
        RetrofitClient.baseUrl = NewsApiServer.start()
        // Clears any session a previous test stored, so every test starts logged out.
        app.preferences.accessToken = ""
    }

    @After
    fun close() = closeWindows()

    /**
     * Polls with a 30 second limit; the label names what was awaited if time runs out.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = com.tormevia.nmg.waitFor(what, Duration.ofSeconds(30), cond = cond)

    /** Starts the screen through the launcher the way MainActivity/SearchHotClickListener do. */
    private fun open(start: () -> Unit): NewsDetailActivity {
        // start must launch from host so the intent lands on the application's shadow;
        // nextStartedActivity then removes it, so later reads see only what the article screen
        // starts.
        start()
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        // Pages load after setup returns, so open returns only once the shown page has its
        // article.
        waitFor("the article") { page(activity)?.currentArticle != null }
        return activity
    }

    private fun pager(a: NewsDetailActivity) = a.findViewById<ViewPager2>(R.id.detailViewPage)

    /**
     * pos defaults to the current page; the result is null while that position has no bound
     * holder, as for a neighbour before the swipe.
     */
    private fun page(a: NewsDetailActivity, pos: Int = pager(a).currentItem): NewsDetailView? =
        (pager(a).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pos)?.itemView as? NewsDetailView

    @Test
    fun showsTheArticleAndItsCategory() {
        val a = open { NewsDetailActivity.launcher.startById(host, 101, "", 0) }
        assertEquals("港鐵新線通車 首日客量創新高", (page(a)!!.findViewById<TextView>(R.id.tv_detail_title)).text)
        // The category is read from the activity's title bar, not from the page.
        assertEquals("新聞", a.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun swipingShowsTheNeighbour() {
        // the article bounce events the tracker sent (it logs each)
        fun bounces() = ShadowLog.getLogsForTag(AnalyticsTracker.instance.tag).map { it.msg }.filter { it.startsWith("Event: article_bounce_rate,") }
        // Opened by share id, with the next article at currentItem + 1 in the loaded list.
        val a = open { NewsDetailActivity.launcher.startByShareId(host, "102") }
        // No bounce event yet, since the first article has not been left.
        assertEquals(emptyList<String>(), bounces()) // the first article shown leaves no page behind
        val next = pager(a).currentItem + 1
        // The id is taken before the swipe so the wait below can tell the neighbour's article
        // apart.
        val nextId = a.details[next].id
        pager(a).currentItem = next
        // The neighbour binds asynchronously; waiting on its id avoids reading a holder that is
        // not yet filled.
        waitFor("the neighbour") { page(a, next)?.currentArticle?.id == nextId }
        assertEquals(a.details[next].title, page(a, next)!!.findViewById<TextView>(R.id.tv_detail_title).text)
        assertTrue(bounces().first().contains("time=20")) // the article left within 20 s
    }

    @Test
    fun bookmarkAddsAndRemovesOnTheServer() {
        val repo = RepositoryImp()
        // nanoTime keeps each email unique, so signup never meets an account already on the
        // server.
        val login = runBlocking { repo.signup(RetrofitClient.token, "reader${System.nanoTime()}@example.com", "secret12") }
        val token = "Bearer ${login.access_token}"
        app.preferences.accessToken = token
        val a = open { NewsDetailActivity.launcher.startById(host, 101, "", 0) }
        // Reads the server's bookmark list directly, first 100 entries, so the check does not rest
        // on the screen's own state.
        fun marked() = runBlocking { repo.getBookMarkList(token, 0, 100) }.data.any { it.id == 101 }

        a.findViewById<View>(R.id.rl_bookmark).performClick()
        // The screen's bookmarkIds changes once the bookmark is done; the server is asked after
        // that.
        waitFor("the bookmark") { a.bookmarkIds.contains(101) }
        assertTrue(marked())
        a.findViewById<View>(R.id.rl_bookmark).performClick()
        waitFor("the removal") { !a.bookmarkIds.contains(101) }
        // Confirms the removal reached the server, not only the screen.
        assertFalse(marked())
    }

    @Test
    fun bookmarkWhenLoggedOutOpensLogin() {
        // No token is stored, so the tap cannot bookmark and goes to LoginActivity instead.
        val a = open { NewsDetailActivity.launcher.startById(host, 101, "", 0) }
        a.findViewById<View>(R.id.rl_bookmark).performClick()
        // Read from the article screen's shadow, since that screen starts the login screen itself.
        waitFor("the login screen") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareFiresAChooser() {
        val a = open { NewsDetailActivity.launcher.startById(host, 101, "", 0) }
        a.findViewById<View>(R.id.rl_share).performClick()
        // The click starts the chooser synchronously, so no wait is needed.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the universal url of the article at the current pager position.
        assertEquals(a.details[pager(a).currentItem].universal_url, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun imageOpensTheGalleryOnIt() {
        val a = open { NewsDetailActivity.launcher.startById(host, 101, "", 0) }
        val web = page(a)!!.findViewById<WebView>(R.id.wv_detail_content)
        // Calling the bridge's onShowImage directly enters the same path a tap on an image in the
        // page's script would take.
        val bridge = shadowOf(web).getJavascriptInterface(NewsDetailView.JS_BRIDGE) as ImageJsBridge
        // single() also requires the opened article to have put exactly one image url in the
        // static imageUrls list.
        val image = NewsDetailActivity.imageUrls.single()
        // The url is passed encoded and reaches the gallery's from_img_url extra still encoded,
        // hence the decode below.
        bridge.onShowImage(java.net.URLEncoder.encode(image, "utf-8"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(image, URLDecoder.decode(intent.getStringExtra("from_img_url"), "utf-8"))
        val gallery = Robolectric.buildActivity(ImageGalleryActivity::class.java, intent).setup().get()
        // Advances the main looper by 200 ms so the gallery's posted work runs before its pager
        // and caption are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The gallery has one page per entry in imageUrls, here one, with that image's caption.
        assertEquals(1, gallery.findViewById<ViewPager>(R.id.vp).adapter!!.count)
        assertEquals("首班列車", gallery.findViewById<TextView>(R.id.tv_caption).text)
    }

    @Test
    fun tagOpensItsListWhichOpensArticles() {
        val a = open { NewsDetailActivity.launcher.startById(host, 101, "", 0) }
        val tags = page(a)!!.findViewById<LinearLayout>(R.id.ll_detail_tags)
        (0 until tags.childCount).map { tags.getChildAt(it) as TextView }.first { it.text == "交通" }.performClick()
        val intent = shadowOf(app).nextStartedActivity
        // The tag "交通" carries tag id 11 in its intent.
        assertEquals(11, intent.getIntExtra("tag_id", 0))
        val list = Robolectric.buildActivity(TagListActivity::class.java, intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rv_tag_posts)
        // The list loads asynchronously, and its first row must be bound before it can be clicked.
        waitFor("the tag's posts") { (rows.adapter?.itemCount ?: 0) > 0 && rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val article = shadowOf(app).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, article.component!!.className)
        // Only a positive id is required, since the row order is whatever the server returns.
        assertTrue(article.getIntExtra("detail_id", 0) > 0)
    }

    @Test
    fun errorAnswerOpensTheWebPage() {
        // A share id the server does not know, with a web url to fall back on.
        NewsDetailActivity.launcher.startByShareId(host, "no-such-post", false, "https://news.example/page")
        val a = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Once the error answer arrives, the article screen starts WebViewActivity; the test polls
        // its own shadow for that.
        waitFor("the web page") { shadowOf(a).peekNextStartedActivity()?.component?.className == WebViewActivity::class.java.name }
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)
        // The fallback url reaches the web view unchanged, with JavaScript enabled.
        assertEquals("https://news.example/page", shadowOf(view).lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled)
    }

    @Test
    fun theArticleAsksForItsBannerAndCarriesOnWhenItFails() {
        // the "article" slot as Splash stores it
        app.preferences.adArticleDataJson = Gson().toJson(runBlocking { RepositoryImp().getAdData("article") })
        // Opened only after the ad data is stored, so the page finds its banner slot on creation.
        val a = open { NewsDetailActivity.launcher.startById(host, 101, "", 0) }
        // The first child of the ad slot, or null if the page added none.
        val banner = page(a)!!.findViewById<ViewGroup>(R.id.rl_ad_view).getChildAt(0) as ViewGroup?
        assertNotNull(banner)
        // The view in the slot is the same object the article keeps as its publisherAdView.
        assertSame(page(a)!!.currentArticle!!.publisherAdView, banner)
        assertEquals(0, banner!!.childCount) // the stand-in's load failed: an empty banner
        // The article body stays visible although the banner failed.
        assertEquals(View.VISIBLE, page(a)!!.findViewById<View>(R.id.sl_view).visibility)
    }

    @Test
    fun aMemberExclusivePostShowsThePaywallWhoseSubscribeOpensLogin() {
        // Post 112 is member-only, and no session is stored.
        val a = open { NewsDetailActivity.launcher.startById(host, 112, "", 0) }
        val paywall = page(a)!!.findViewById<ArticleExclusiveView>(R.id.article_exclusive)
        assertEquals(View.VISIBLE, paywall.visibility)
        // The body is INVISIBLE rather than GONE while the paywall shows.
        assertEquals(View.INVISIBLE, page(a)!!.findViewById<View>(R.id.sl_view).visibility)
        // The subscribe view starts LoginActivity synchronously for a logged-out reader.
        paywall.memberExclusiveView.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSubscriberReadsAMemberExclusivePostWhereANonSubscriberSeesThePaywall() {
        // Two existing accounts, one without and one with a subscription; each pass stores its own
        // token and opens a fresh screen.
        for ((email, pwd, subscribed) in listOf(Triple("demo@news.example", "demo1234", false), Triple("member@news.example", "member1234", true))) {
            val login = runBlocking { RepositoryImp().loginWithEmail(RetrofitClient.token, email, pwd) }
            app.preferences.accessToken = "Bearer ${login.access_token}"
            val a = open { NewsDetailActivity.launcher.startById(host, 112, "", 0) }
            // The email is the assertion message, naming the failing account; subscribed means no
            // paywall and a visible body.
            assertEquals(email, subscribed, page(a)!!.findViewById<View>(R.id.article_exclusive).visibility != View.VISIBLE)
            assertEquals(email, subscribed, page(a)!!.findViewById<View>(R.id.sl_view).visibility == View.VISIBLE)
        }
    }
}
