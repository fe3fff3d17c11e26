/*
 * Robolectric tests drive the search tab against NewsApiServer. start points RetrofitClient at the
 * server and then hosts a single SearchPage in a FragmentActivity; stop destroys that host before
 * stopping the server. type fills the search box and fires the keyboard's search action, and
 * titles reads the title of each list child that is currently attached, so rows scrolled out of
 * view are not included. The local waitFor passes a 20 s timeout and a 100 ms step to the shared
 * helper. The tests cover typed searches, a search opened by an EventBus event, paging, hot
 * keywords and opening articles.
 */
package com.tormevia.nmg.fragment

import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RetrofitClient
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.NewsApiServer
import java.time.Duration

/** The search tab against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SearchPageTest {
    private lateinit var host: ActivityController<FragmentActivity>
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh SearchPage.
     */
    private val page = SearchPage()

    @Before
    fun start() {
        RetrofitClient.baseUrl = NewsApiServer.start()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
    }

    @After
    fun stop() {
        // The host is destroyed before the server stops, so the page is torn down while its server
        // is still running.
        host.destroy()
        NewsApiServer.stop()
    }

    private fun list() = page.requireView().findViewById<RecyclerView>(R.id.rv_search_result)

    /**
     * Reads attached child views, not adapter items, and calls list() again for each child.
     */
    private fun titles(): List<String> = (0 until list().childCount)
        .map { list().getChildAt(it).findViewById<TextView>(R.id.tv_news_title).text.toString() }

    private fun type(keyword: String) {
        val box = page.requireView().findViewById<EditText>(R.id.et_search)
        box.setText(keyword)
        // Fires the same action as the keyboard's search key, which calls the box's editor action
        // listener.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * This helper hides the imported waitFor of the same name, so every wait in this class uses
     * these settings.
     */
    private fun waitFor(cond: () -> Boolean) = com.tormevia.nmg.waitFor(timeout = Duration.ofSeconds(20), step = Duration.ofMillis(100), cond = cond)

    @Test
    fun searchShowsMatchingPostsAndAnotherKeywordItsFirstPage() {
        type("天氣")
        waitFor { titles().isNotEmpty() }
        assertEquals(listOf("颱風逼近 天文台考慮改發八號風球", "一周天氣：酷熱持續 周末有驟雨"), titles())

        EventBus.getDefault().post(NmgMessageEvent.OpenSearchPage("美食"))
        // The earlier results stay shown until they are replaced, so the wait looks for a title
        // from the new keyword and not just for a non-empty list.
        waitFor { "十大點心推介 平民價位食到飽" in titles() }
        assertEquals(listOf("十大點心推介 平民價位食到飽", "中環咖啡店新開張 手沖咖啡半價"), titles())
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // This keyword matches enough posts to fill a first page of 10 and a second page of 2.
        type("。")
        waitFor { list().adapter!!.itemCount == 10 }
        // A scroll far larger than the content reaches the end of the list, which must append the
        // second page to make 12.
        list().scrollBy(0, 100_000)
        waitFor { list().adapter!!.itemCount == 12 }
    }

    @Test
    fun hotKeywordRunsItsSearch() {
        val hot = page.requireView().findViewById<ViewGroup>(R.id.tfl_hot_keywords)
        waitFor { hot.childCount > 0 }
        (0 until hot.childCount).map { hot.getChildAt(it) as TextView }.first { it.text == "颱風" }.performClick()
        waitFor { titles().isNotEmpty() }
        assertEquals(listOf("颱風逼近 天文台考慮改發八號風球"), titles())
        // Tapping a hot keyword also copies it into the search box.
        assertEquals("颱風", page.requireView().findViewById<EditText>(R.id.et_search).text.toString())
    }

    @Test
    fun resultOpensItsArticle() {
        type("演唱會")
        waitFor { titles().isNotEmpty() }
        list().getChildAt(0).performClick()
        val intent = shadowOf(host.get()).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(106, intent.getIntExtra("detail_id", 0))
    }

    @Test
    fun hotArticleOpensItsArticle() {
        val hot = page.requireView().findViewById<ViewGroup>(R.id.fl_hot_articles)
        waitFor { hot.childCount > 0 }
        hot.getChildAt(0).performClick()
        assertEquals(102, shadowOf(host.get()).nextStartedActivity.getIntExtra("detail_id", 0))
    }
}
