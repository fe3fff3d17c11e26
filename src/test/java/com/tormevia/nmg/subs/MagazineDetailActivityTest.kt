/*
 * Robolectric tests open MagazineDetailActivity on issue 1 through open, which passes the issue
 * id, an OPEN_TYPE and a display label. With type 1 and no session, the pager holds 10 pages, the
 * catalogue button is hidden, and subscribing leads to LoginActivity. With type 2 it holds all 12
 * pages, the subscribe button is hidden, the second page shows a links button that opens a panel
 * whose row starts WebViewActivity, and the catalogue button shows an ImagePreviewSheet found by
 * its tag.
 */
package com.tormevia.nmg.subs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.LoginActivity
import com.tormevia.nmg.activity.MagazineDetailActivity
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.ui.dialog.ImagePreviewSheet
import com.tormevia.nmg.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsApiServer

/** Issue 1 of the stand-in API (12 pages; page 2 links one web page) as a preview and in full. */
@RunWith(RobolectricTestRunner::class)
class MagazineDetailActivityTest {

    @Before
    fun pointAtStandIn() {
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stop() = NewsApiServer.stop()

    private fun open(type: Int): MagazineDetailActivity {
        val intent = Intent(NmgApplication.instance, MagazineDetailActivity::class.java)
            .putExtra("DATA_ID", 1).putExtra("OPEN_TYPE", type).putExtra("DATA_ISSUE_DISPLAY", "12期")
        return Robolectric.buildActivity(MagazineDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun previewShowsTenPagesAndSubscribeAsksForLogin() {
        val activity = open(1)
        val pages = activity.findViewById<ViewPager2>(R.id.viewpager)
        // Pages arrive asynchronously, so the test waits for any items before checking the exact
        // count.
        waitFor { (pages.adapter?.itemCount ?: 0) > 0 }
        assertEquals(10, pages.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.catalogue).visibility)

        activity.findViewById<View>(R.id.subscribeBtn).performClick()
        // No session exists in this test, so subscribing must send the reader to LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun fullIssueHasItsCatalogueAndPageLinks() {
        val activity = open(2)
        val pages = activity.findViewById<ViewPager2>(R.id.viewpager)
        waitFor { (pages.adapter?.itemCount ?: 0) > 0 }
        assertEquals(12, pages.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.subscribeBtn).visibility)

        // Jumps to the second page with no smooth scroll, since that page carries the issue's
        // link.
        pages.setCurrentItem(1, false)
        waitFor { activity.findViewById<View>(R.id.links).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.links).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linksPanel).visibility)
        val links = activity.findViewById<RecyclerView>(R.id.linkRecyclerView)
        waitFor { links.childCount > 0 }
        val row = links.getChildAt(0)
        assertEquals("港鐵新線", row.findViewById<TextView>(R.id.content).text.toString())
        row.performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://news.example/news/mtr-new-line-opens", web.getStringExtra("url"))

        activity.findViewById<View>(R.id.catalogue).performClick()
        // The sheet is added under the tag "ImagePreviewSheet", so the lookup by tag and the type
        // check together confirm the right dialog.
        waitFor { activity.supportFragmentManager.findFragmentByTag("ImagePreviewSheet") != null }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ImagePreviewSheet") is ImagePreviewSheet)
    }
}
