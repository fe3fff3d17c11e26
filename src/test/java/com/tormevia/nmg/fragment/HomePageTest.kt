/*
 * Robolectric tests drive the home screen against NewsApiServer: setUp puts the server's address
 * into RetrofitClient.baseUrl before each test, and tearDown stops the server afterwards. homePage
 * hosts a HomePage in a bare FragmentActivity and returns it once categories is filled. firstList
 * reaches the first tab's list through the pager adapter, and categoryTab hosts a lone
 * HomeTabFragment for one filter id. The loaded extension counts only rows whose type is not "ad",
 * so the counts 4, 10 and 12 asserted below leave out the ad slot the feed inserts.
 */
package com.tormevia.nmg.fragment

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapter.ItemListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.widget.homepage.carouselbanner.CarouselBannerView
import com.tormevia.nmg.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    @Before
    fun setUp() {
        // Runs before any page is hosted, so the base URL is already set when a page makes its
        // first request.
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun tearDown() {
        NewsApiServer.stop()
    }

    private fun homePage(): HomePage {
        // MainActivity's first page; hosted alone, as the other pages need Firebase.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = HomePage()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Returns only after categories is non-null, so callers can read the tab strip and the
        // pager without racing the first response.
        waitFor("categories") { page.categories != null }
        return page
    }

    /**
     * The adapter's type argument cannot be checked at runtime, so this cast is unchecked; a null
     * data list reads as empty, so counts start at zero.
     */
    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.news() = (adapter as ItemListAdapter<NewsData>).data.orEmpty()

    /**
     * Returns the same list so calls can be chained. Example: rows [101, 102, 103, ad, 104]
     * satisfy loaded(4) because the ad row is not counted.
     */
    private fun RecyclerView.loaded(count: Int): RecyclerView {
        waitFor("$count posts") { news().count { it.type != "ad" } == count }
        return this
    }

    private fun firstList(page: HomePage): RecyclerView {
        val pager = page.requireView().findViewById<ViewPager>(R.id.viewpager)
        val pages = (pager.adapter as app.adapter.FragmentTabPagerAdapter).fragments
        // Both the list entry and what its get() returns can be null until the first tab's
        // fragment has a view, so the wait checks both before the !! on the next line.
        waitFor("first page") { pages[0]?.get()?.view != null }
        return pages[0]!!.get()!!.requireView().findViewById(R.id.recyclerView)
    }

    /**
     * Builds a HomeTabFragment without HomePage, and returns it with its list so a test can reach
     * both the refresh layout and the rows.
     */
    private fun categoryTab(filterId: Int): Pair<HomeTabFragment, RecyclerView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = HomeTabFragment().apply { arguments = HomeTabFragment.arguments(filterId, 0) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment to fragment.requireView().findViewById(R.id.recyclerView)
    }

    @Test
    fun homeShowsTheServersCategoriesAndTheFirstCategorysPosts() {
        val page = homePage()
        val tabs = page.requireView().findViewById<android.view.ViewGroup>(R.id.tabContainer)
        // Tab labels must appear in the order the server lists its categories, one TextView per
        // category.
        assertEquals(listOf("新聞", "娛樂", "生活"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        // Category 1 holds posts 101-104; the feed's ad slot follows the third.
        assertEquals(listOf(101, 102, 103, 0, 104), firstList(page).loaded(4).news().map { it.id })
    }

    @Test
    fun tappingTheFirstTabAfterAnotherGoesBackToIt() {
        val page = homePage()
        val tabs = page.requireView().findViewById<android.view.ViewGroup>(R.id.tabContainer)
        val pager = page.requireView().findViewById<ViewPager>(R.id.viewpager)
        // Tapping the third tab and then the first must leave the pager back on index 0.
        tabs.getChildAt(2).performClick()
        tabs.getChildAt(0).performClick()
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // The first page of category 0 holds 10 posts. Scrolling to the last adapter position,
        // which counts ad rows too, must bring in a second page; sorting the ids ignores their
        // order and ad positions, and equality with 101..112 rules out both duplicates and gaps.
        val list = categoryTab(0).second.loaded(10)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertEquals((101..112).toList(), list.loaded(12).news().filter { it.type != "ad" }.map { it.id }.sorted())
    }

    @Test
    fun pullToRefreshReloadsTheFirstPageAndTheCarousel() {
        val banners = homePage().requireView().findViewById<CarouselBannerView>(R.id.carouselBanner).viewModel.bannerList
        waitFor("banners") { banners.value != null }
        // Capturing the list object lets the last wait detect a reload by reference, even if the
        // new list has equal content.
        val shown = banners.value // the carousel turns to its next page by itself 15 s (app time) later
        val (fragment, list) = categoryTab(0)
        list.loaded(10)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Two pages are loaded before the refresh, so that returning to 10 shows the refresh
        // replaced the list rather than appending to it.
        list.loaded(12)
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        list.loaded(10)
        waitFor("the carousel again", step = Duration.ZERO) { banners.value !== shown }
    }

    @Test
    fun tappingAPostOpensItsArticle() {
        val page = homePage()
        val list = firstList(page).loaded(4)
        // A view holder exists only after the row has been laid out, so the tap waits for it.
        waitFor("first row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, started.component!!.className)
        // Post 101 is the first row, so its id must travel to the detail screen as detail_id.
        assertEquals(101, started.getIntExtra("detail_id", 0))
    }

    @Test
    fun aPostsPictureFillsItsCardsWidthFromTheTop() {
        val list = firstList(homePage()).loaded(4)
        val picture = { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.iv_news_bg) }
        waitFor("the first picture") { picture()?.drawable != null }
        val view = picture()!!
        // The drawable's bounds mapped through imageMatrix give the rectangle where the picture is
        // drawn in view coordinates; a top of 0 and a width equal to the view's (within 1 px) mean
        // it is scaled to the width and anchored at the top.
        val shown = RectF(view.drawable.bounds).also { view.imageMatrix.mapRect(it) }
        // scaled to the card's width and drawn from its top, not fitted inside the card
        assertEquals(0f, shown.top)
        assertEquals(view.width.toFloat(), shown.width(), 1f)
    }

    @Test
    fun aBubbleAndACarouselBannerOpenWhatTheyLink() {
        val page = homePage()
        val bubbles = page.requireView().findViewById<RecyclerView>(R.id.hotTopicBubbles)
        // Waits for all three bubbles to be in the adapter and at least one to be laid out before
        // tapping the first.
        waitFor("bubbles") { bubbles.adapter!!.itemCount == 3 && bubbles.childCount > 0 }
        bubbles.getChildAt(0).performClick()
        val tag = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(TagListActivity::class.java.name, tag.component!!.className)
        assertEquals(11, tag.getIntExtra("tag_id", 0))

        val banners = page.requireView().findViewById<RecyclerView>(R.id.rcvCarouselBanner)
        waitFor("banners") { banners.childCount > 0 }
        banners.getChildAt(0).performClick()
        val web = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The carousel banner's link reaches WebViewActivity unchanged as its url extra.
        assertEquals("https://news.example/news/mtr-new-line-opens", web.getStringExtra("url"))
    }

    @Test
    fun theFeedsAdRowAsksForItsBannerAndTheListCarriesOn() {
        val list = firstList(homePage()).loaded(4)
        val tall = View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY)
        waitFor("every row bound at once") { // the footer shows too, and its next-page answer may change the list
            // An exact 20 000 px height makes every row bind in one layout pass; measuring and
            // laying out again on each check picks up any rows added in the meantime.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), tall)
            list.layout(0, 0, 1080, 20_000)
            list.findViewHolderForAdapterPosition(4) != null
        }
        // Index 3 is the ad slot and index 4 is post 104, as in the order asserted in the first
        // test.
        val ad = list.news()[3]
        val container = list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<ViewGroup>(R.id.rl_ad_view)
        assertEquals(View.VISIBLE, container.visibility)
        assertNotNull(ad.publisherAdView)
        // The row places the post's own ad view object in its container, rather than a copy.
        assertSame(ad.publisherAdView, container.getChildAt(0))
        assertEquals(0, ad.publisherAdView!!.childCount) // the stand-in's load failed: an empty banner
        val next = list.findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals(list.news()[4].title, next.findViewById<TextView>(R.id.tv_news_title).text.toString())
    }

    @Test
    fun theBottomStickyBannerOfTheHomeSlotIsAskedForAndTheTabCarriesOn() {
        // Stored before the page is built, so HomePage finds a home ad slot: no targets and a 320
        // by 50 size.
        com.tormevia.nmg.NmgApplication.instance.preferences.adHomeDataJson = """{"targets":[],"width":320,"height":50}"""
        val page = homePage()
        val banner = page.requireView().findViewById<ViewGroup>(R.id.fl_home_ad).getChildAt(0)
        assertTrue(banner is com.google.android.gms.ads.admanager.AdManagerAdView)
        assertEquals(0, (banner as ViewGroup).childCount) // the stand-in's load failed: an empty banner
        // The feed must still load its four posts alongside the ad request.
        assertEquals(4, firstList(page).loaded(4).news().count { it.type != "ad" })
    }
}
