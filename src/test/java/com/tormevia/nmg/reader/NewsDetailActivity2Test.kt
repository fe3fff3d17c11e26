/*
 * Robolectric tests drive NewsDetailActivity2, opened on post 101 with filter_id 1, against
 * NewsApiServer. rows reads the data of NewsDetailView2's content adapter, and the tests identify
 * rows by customType: 11 carries an article's title, 13 marks an appended next article, 15 holds a
 * comment list as its payload, and 17 is the exclusive header. shownTexts lays out the content
 * list at 1080 by 4000 px so that enough rows are bound to find text in them. setUp runs
 * StartApp.createProviders before starting the server, and tearDown calls closeWindows before
 * stopping it.
 */
package com.tormevia.nmg.reader

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.closeWindows
import com.tormevia.nmg.waitFor
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.activity.newsdetail.NewsDetailActivity2
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.widget.NewsDetailView2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.StartApp
import stubs.server.NewsApiServer

/** The continuous reader over the stand-in: post 101 of category 1 (next in it: 102), with one comment. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailActivity2Test {

    @Before
    fun pointAtStandIn() {
        StartApp.createProviders()
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stop() {
        closeWindows()
        NewsApiServer.stop()
    }

    /**
     * Stores the Bearer token where the activity reads it; called before open for a logged-in
     * start, or part way through a test to log in afterwards.
     */
    private fun login() = runBlocking {
        val login = RepositoryImp().loginWithEmail(RetrofitClient.token, "demo@news.example", "demo1234")
        NmgApplication.instance.preferences.accessToken = "Bearer " + login.access_token
    }

    private fun open(): NewsDetailActivity2 {
        val intent = Intent(NmgApplication.instance, NewsDetailActivity2::class.java).putExtra("detail_id", 101).putExtra("filter_id", 1)
        return Robolectric.buildActivity(NewsDetailActivity2::class.java, intent).setup().get()
    }

    private fun NewsDetailActivity2.rows() = findViewById<NewsDetailView2>(R.id.newsDetailView).getContentAdapter()?.data.orEmpty()

    /**
     * A payload that is not a list reads as no comments; every element of the list is treated as a
     * CommentInfo.
     */
    private fun NewsDetailActivity2.comments(id: String) =
        (rows().firstOrNull { it.newsId == id && it.customType == 15 }?.payload as? List<*>).orEmpty().map { (it as CommentInfo).message }

    /** The text rows on a tall screen. */
    private fun NewsDetailActivity2.shownTexts(): List<TextView> {
        val list = findViewById<RecyclerView>(R.id.contentRv)
        // An exact 4000 px height binds more rows than a default screen would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Children that are not TextViews, such as images or containers, are skipped.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it) as? TextView }
    }

    @Test
    fun showsTheArticleAndItsComments() {
        val activity = open()
        waitFor { activity.comments("101").isNotEmpty() }
        assertEquals("港鐵新線通車 首日客量創新高", activity.rows().first { it.customType == 11 }.title)
        assertEquals(listOf("終於通車，方便好多！"), activity.comments("101"))
        val shown = activity.shownTexts().map { it.text.toString() }
        assertTrue(shown.toString(), shown.any { it.contains("終於通車，方便好多！") })
    }

    @Test
    fun aLinkToAnotherArticleOrToAPartOfItOpensIt() {
        val activity = open()
        waitFor { activity.comments("101").isNotEmpty() }
        for ((link, id) in listOf("颱風消息" to "102", "周末天氣" to "104")) { // the second one's link ends in #weekend
            val text = activity.shownTexts().first { it.text.contains(link) }
            (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
            waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(NewsDetailActivity2::class.java.name, next.component!!.className)
            // The target article's id arrives as a string in detail_share_id, for a link to an
            // article or to a part of one.
            assertEquals(id, next.getStringExtra("detail_share_id"))
        }
    }

    @Test
    fun anExclusiveBindShowsTheMembersHeaderOnly() {
        val activity = open()
        waitFor { activity.comments("101").isNotEmpty() }
        val view = activity.findViewById<NewsDetailView2>(R.id.newsDetailView)
        view.exclusive = true
        // Rebinding the same detail with exclusive set must replace every row with the single
        // header.
        view.bindView(view.newsDetail!!)
        assertEquals(listOf(17), activity.rows().map { it.customType }) // 17: the exclusive header
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun scrollingToTheEndAppendsTheNextArticleOfTheCategory() {
        val activity = open()
        waitFor { activity.comments("101").isNotEmpty() }
        val list = activity.findViewById<RecyclerView>(R.id.contentRv)
        for (next in listOf("102", "103", "104")) { // short articles: more than one on a phone screen
            list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
            waitFor { activity.rows().any { it.newsId == next } }
        }
        assertEquals(listOf("101", "102", "103", "104"), activity.rows().filter { it.customType == 11 }.map { it.newsId })
        // Post 101, the first one opened, has no next-article row; each appended post has exactly
        // one.
        assertEquals(listOf("102", "103", "104"), activity.rows().filter { it.customType == 13 }.map { it.newsId }) // 下一篇：<title>
    }

    @Test
    fun aLoggedInUsersCommentIsStoredAndShown() {
        login()
        val activity = open()
        waitFor { activity.comments("101").isNotEmpty() }
        activity.findViewById<EditText>(R.id.el_comment).setText("第一則")
        activity.findViewById<View>(R.id.iv_send).performClick()
        waitFor { "第一則" in activity.comments("101") }
        activity.findViewById<EditText>(R.id.el_comment).setText("第二則")
        activity.findViewById<View>(R.id.iv_send).performClick()
        waitFor { "第二則" in activity.comments("101") }
        val stored = runBlocking { RepositoryImp().getComments("101").data.map { it.message } }
        // Newest comments come first, both on the server and on the screen.
        assertEquals(listOf("第二則", "第一則", "終於通車，方便好多！"), stored)
        assertEquals(listOf("第二則", "第一則", "終於通車，方便好多！"), activity.comments("101"))
        // A lambda looks the row up again on every call, because the tap rebinds its text view.
        val row = { activity.shownTexts().first { "第二則" in it.text } } // shows one, as before the sends, and "look more"
        assertTrue(row().text.endsWith(activity.getString(R.string.look_more)))
        row().performClick()
        waitFor { "終於通車" in row().text }
        // Once expanded, the row shows all three comments, one per line.
        assertEquals(3, row().text.lines().size)
    }

    @Test
    fun aRefusedCommentLeavesTheSendButtonWorking() {
        val activity = open()
        waitFor { activity.comments("101").isNotEmpty() }
        activity.findViewById<EditText>(R.id.el_comment).setText("第一則")
        activity.findViewById<View>(R.id.iv_send).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The refusal shows a toast; the box keeps its text, so the second tap sends the same
        // comment once logged in.
        assertEquals("請先登入", ShadowToast.getTextOfLatestToast())
        login()
        activity.findViewById<View>(R.id.iv_send).performClick()
        waitFor { "第一則" in activity.comments("101") }
        assertEquals(listOf("第一則", "終於通車，方便好多！"), activity.comments("101"))
    }

    @Test
    fun bookmarkIsStoredAndShareOpensTheChooser() {
        login()
        val activity = open()
        waitFor { activity.comments("101").isNotEmpty() }
        val token = NmgApplication.instance.preferences.accessToken
        activity.findViewById<View>(R.id.rl_bookmark).performClick()
        // The view model maps each article id to 1 once its bookmark is stored.
        waitFor { activity.viewModel.bookmarks.value?.get("101") == 1 }
        assertEquals(listOf(101), runBlocking { RepositoryImp().getBookMarkList(token, 0, 20).data.map { it.id } })

        activity.findViewById<View>(R.id.rl_share).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps the share intent, whose text is the universal_url of the cached detail
        // for post 101.
        assertEquals(activity.viewModel.detailCache["101"]!!.universal_url, shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aRemovedArticleOpensItsWebPage() {
        // Post 999 has no article, so the activity must finish and open the backup URL in
        // WebViewActivity.
        val intent = Intent(NmgApplication.instance, NewsDetailActivity2::class.java).putExtra("detail_share_id", "999")
            .putExtra("detail_backed_url", "https://news.example/old/999")
        val activity = Robolectric.buildActivity(NewsDetailActivity2::class.java, intent).setup().get()
        waitFor { activity.isFinishing }
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://news.example/old/999", web.getStringExtra("url"))
    }
}
