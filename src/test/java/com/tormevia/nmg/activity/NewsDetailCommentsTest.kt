/*
 * Opens post 103's article screen through the launcher, then polls by hand until its page has
 * comments, advancing the main looper in 50 ms steps with short real sleeps in between. It then
 * checks that three comments show with "look more" visible, and that one tap shows all five and
 * hides the button. The server is started before and stopped after each test, closing open windows
 * first.
 */
package com.tormevia.nmg.activity

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.widget.NewsDetailView
import com.tormevia.nmg.closeWindows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsApiServer
import java.time.Duration

/** The article's comments (post 103 has five on the stand-in): three show, "look more" shows the rest. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailCommentsTest {
    @Before
    fun server() {
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stop() {
        closeWindows()
        NewsApiServer.stop()
    }

    @Test
    fun threeCommentsShowAndLookMoreRevealsTheRestThenHides() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        NewsDetailActivity.launcher.startById(host, 103, "", 0)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val a = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        val pager = a.findViewById<ViewPager2>(R.id.detailViewPage)
        fun page() = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView as? NewsDetailView
        // Thirty seconds of wall-clock time; on timeout the loop just ends, and the lookups and
        // assertions below fail.
        val end = System.currentTimeMillis() + 30_000
        while ((page()?.postComments?.size ?: 0) == 0 && System.currentTimeMillis() < end) {
            // idleFor runs the main-looper tasks due within 50 ms of fake time; the sleep gives
            // background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        val comments = page()!!.findViewById<RecyclerView>(R.id.rv_comments)
        val lookMore = page()!!.findViewById<View>(R.id.tv_look_more)
        // Only three of the five comments are listed before "look more" is tapped.
        assertEquals(3, comments.adapter!!.itemCount)
        assertEquals(View.VISIBLE, lookMore.visibility)
        // The click takes effect synchronously, so the counts are read straight after it.
        lookMore.performClick()
        assertEquals(5, comments.adapter!!.itemCount)
        assertEquals(View.GONE, lookMore.visibility)
    }
}
