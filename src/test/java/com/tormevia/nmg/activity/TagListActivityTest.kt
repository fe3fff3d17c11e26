/*
 * Opens the tag list screen through TagListActivity.start from a plain host activity, against a
 * local news API server set on RetrofitClient before each test. The test checks that adapter
 * position 3 is an ad row that holds a PublisherAdView and starts no screen when clicked. It then
 * checks that scrolling to the last row loads the second page. Teardown closes windows before it
 * stops the server.
 */
package com.tormevia.nmg.activity

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.closeWindows
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.waitFor
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsApiServer

/** The tag list over the stand-in: filter 0 holds all 12 posts, 10 a page, the feed's ad row after the third. */
@RunWith(RobolectricTestRunner::class)
class TagListActivityTest {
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
    fun theAdRowShowsItsAdAndTheNextPageListsTheRestOfThePosts() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        TagListActivity.start(host, 0, "全部", "tag")
        // The screen is built from the intent the host was asked to start, so its extras come from
        // TagListActivity.start itself.
        val activity = Robolectric.buildActivity(TagListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_tag_posts)
        // The view holder exists only after the first page has arrived and the row has been laid
        // out.
        waitFor("the ad row") { list.findViewHolderForAdapterPosition(3) != null }
        val ad = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertTrue(ad.findViewById<ViewGroup>(R.id.rl_ad_view).getChildAt(0) is PublisherAdView)
        ad.performClick()
        // Clicking the ad row starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Thirteen items are the 12 posts of filter 0 plus the single ad row: 10 on the first page
        // and 2 on the second.
        waitFor("the second page: posts 11 and 12") { list.adapter!!.itemCount == 13 }
    }
}
