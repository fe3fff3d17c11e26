/*
 * Shows news articles as swipeable pages in a ViewPager2 and handles sharing, bookmarking,
 * navigation and analytics for whichever page is selected. initView reads the article id, optional
 * anchor, filter id and fallback URL from the intent, installs PageAdapter and a page-change
 * callback, and registers with EventBus. loadData relies on those fields: it fetches the article
 * through the repository inside viewModel.launch, makes it the only entry of details and selects
 * it. Each page selection calls bindPage and sends the tracking events; bindPage fetches
 * placeholder articles (those with a null title) and rewires the toolbar buttons. The
 * bookmarkedIds set is kept in step by loadData, the EventBus handlers and onBookmarkClicked, and
 * it decides the bookmark icon.
 */
package com.tormevia.nmg.activity.newsdetail

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.R
import com.tormevia.nmg.activity.BaseViewModelActivity
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.hasAOLVideo
import com.tormevia.nmg.model.numberOfAds
import com.tormevia.nmg.model.titleForSharing
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.LotameHelper
import com.tormevia.nmg.utils.TrackingManager
import com.tormevia.nmg.viewmodel.DetailViewModel
import com.tormevia.nmg.widget.CustomButton
import com.tormevia.nmg.widget.NewsDetailView

import com.tormevia.nmg.extension.defaultDelay
import com.tormevia.nmg.extension.setClickListener
import com.tormevia.nmg.extension.trackClickWithBundle
import app.util.ViewUtils
import com.app.core.feature.detail.NewsDetailNavListener
import app.ui.GenericViewHolder
import com.app.core.util.PageCallbackWithBundle
import app.prefs.ShareHelper
import app.shared.core.util.NewsDetailSerializer.serialize

import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Hosts the article pager and implements the NewsDetailNavListener callbacks that article views
 * use to open URLs, tags, search and other screens.
 */
class NewsDetailActivity : BaseViewModelActivity<DetailViewModel>(), NewsDetailNavListener {
    /**
     * Passed to every page bind; onError and onResultCode set it, while loadData and the
     * refreshDetailData event clear it.
     */
    private var errorShown = false
    /**
     * Text after '#' in the incoming id; it is passed only to the page at currentIndex and is
     * dropped once another page is selected.
     */
    private var anchor: String? = null
    /**
     * When above 0, article fetches go through getDetailAddCate with this id instead of
     * getDetailData.
     */
    private var filterId = 0
    /**
     * Fallback page; if present, onResultCode opens it in WebViewActivity instead of showing the
     * error state.
     */
    private var backedUrl: String? = null
    private var detailId: String = ""
    /**
     * Previously selected page, -1 until the first selection; it decides whether a swipe event is
     * logged and in which direction.
     */
    private var lastPosition = -1
    /**
     * Counts up to 20 s of reading per page and is restarted on every page selection; readDuration
     * holds the elapsed milliseconds.
     */
    private var readTimer: CountDownTimer? = null
    private var readDuration: Long = 0
    /**
     * Index of the requested article in details, -1 until loadData finishes.
     */
    private var currentIndex = -1
    private val repository = RepositoryImp()
    /**
     * Backs PageAdapter; an entry whose title is null is a placeholder that bindPage fetches.
     */
    var details: MutableList<NewsDetail> = mutableListOf()
    /**
     * Article ids believed to be bookmarked; updateBookmarkIcon reads it and bookmark toggles and
     * loaded articles update it.
     */
    private var bookmarkedIds = mutableSetOf<Int>()

    override fun getLayoutId(): Int {
        return com.sundaymore.mobileapp.R.layout.activity_detail
    }

    fun getPageType(): String {
        return "article"
    }

    override fun getViewModelClass(): Class<DetailViewModel> {
        return DetailViewModel::class.java
    }

    private fun attachView() {
        // WeakReference lets the view model reach the activity without keeping it from being
        // garbage-collected.
        viewModel.viewRef = WeakReference(this)
    }

    override fun initView() {
        attachView()
        findViewById<ViewPager2>(R.id.detailViewPage).visibility = View.VISIBLE
        // Share stays hidden until bindPage has an article to share.
        findViewById<RelativeLayout>(R.id.rl_share).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.rl_back).setClickListener(this::onBackClicked, defaultDelay())
        findViewById<TextView>(R.id.tv_check_bookmark).setClickListener(this::onCheckBookmarkClicked, defaultDelay())
        findViewById<CustomButton>(R.id.btn_retry).setClickListener(this::onRetryClicked)

        // The int extra defaults to 0, so "0" means it was absent and the string "detail_share_id"
        // (or "") is used instead. For "1234#comments", detailId becomes "1234" and anchor
        // "comments"; without '#', the whole string is the id and anchor stays null.
        intent.getIntExtra("detail_id", 0).toString().let { id ->
            (if (id == "0") intent.getStringExtra("detail_share_id").orEmpty() else id).let {
                val index = it.indexOf("#")
                if (index != -1) {
                    anchor = it.substring(index + 1)
                    detailId = it.substring(0, index)
                } else detailId = it
            }
        }
        filterId = intent.getIntExtra("filter_id", 0)
        backedUrl = intent.getStringExtra("detail_backed_url")
        // The adapter is attached before any data arrives, so it reports zero pages until loadData
        // fills details.
        findViewById<ViewPager2>(R.id.detailViewPage).adapter = PageAdapter()
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE

        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position < 0) return
                // The anchor only applies to the page that was opened; once another page is
                // selected, rebinding no longer scrolls to it.
                if (position != currentIndex && anchor != null) anchor = null
                bindPage(position)
                if (details.size > position) logContentView(details[position].id.toString(), "article")
                readDuration = 0
                // Cancelling and then starting restarts the countdown from 20 s, so readDuration
                // measures time on the newly selected page.
                readTimer?.cancel()
                readTimer?.start()
                details.getOrNull(position)?.let { detail ->
                    if (lastPosition > -1 && position != lastPosition) {
                        TrackingManager.instance.logEvent(
                            "article_detail_horizontal_swipe",
                            Bundle().apply { putString("direction", if (position < lastPosition) "left" else "right") },
                            getScreenPath()
                        )
                    }

                    // Screen parameters: up to the first three tags as tag_1..tag_3, the publish
                    // month, the first WordPress category and the ad count.
                    val parameter = Bundle().apply {
                        detail.tags?.take(3)?.forEachIndexed { index, it ->
                            putString("tag_${index + 1}", it.name)
                        }
                        // published_time in "yyyy-MM-dd HH:mm:ss" is reformatted as "MM-yyyy"; a
                        // parse failure gives null and the key is left out.
                        val time = detail.published_time?.let { time ->
                            try {
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss",
                                    Locale.ENGLISH
                                ).parse(time)?.let {
                                    SimpleDateFormat(
                                        "MM-yyyy",
                                        Locale.ENGLISH
                                    ).format(it)
                                }
                            } catch (e: Exception) {
                                null
                            }
                        }
                        if (time != null) {
                            putString("publish_year_month", time)
                        }
                        val wpCat = detail.wp_cats?.firstOrNull()
                        if (wpCat != null) {
                            putString("wp_category", wpCat.name)
                        }
                        putInt("lazy_scroll", 0)
                        putString("no_of_ad_display", detail.numberOfAds.toString())
                        putString("nature", "native")
                    }
                    // Screen name is "/category/title-postId", built from the first category; any
                    // missing part becomes an empty string.
                    TrackingManager.instance.trackScreen(
                        String.format(
                            "/%s/%s-%s",
                            detail.category?.firstOrNull()?.name ?: "",
                            detail.title ?: "",
                            detail.post_id?.toString() ?: ""
                        ),
                        "article",
                        parameter
                    )
                    // Logs one event per image block that has a link and a non-empty nameForGA,
                    // using that name as the button label.
                    detail.content?.filter { it.type == "image" && !it.link.isNullOrEmpty() && !it.properties?.nameForGA.isNullOrEmpty() }?.mapNotNull { it.properties?.nameForGA }?.forEach {
                        TrackingManager.instance.logEvent("page_contain_cpc_button", Bundle().apply { putString("cpc_button_label", it) }, serialize(detail))
                    }

                    TrackingManager.instance.trackArticleView(
                        detail.id.toString(),
                        detail.author?.website ?: "",
                        detail.title ?: "",
                        detail.post_id?.toString() ?: "",
                        detail.published_time
                    )

                    // Lotame tracking
                    val authorWebsite = detail.author?.website ?: ""
                    // Lotame receives the article id, category names, title words from post_name
                    // split on '-', and tag names, all keyed by the author website; sendPending is
                    // called after these track calls.
                    val helper = LotameHelper.shared
                    helper.trackArticleId(authorWebsite, detail.id.toString())
                    detail.category?.let { helper.trackArticleCategories(authorWebsite, it.map { cat -> cat.name }) }
                    val postName = detail.post_name
                    if (postName != null) {
                        helper.trackTitleEntities(authorWebsite, postName.split("-"))
                    }
                    detail.tags?.let { helper.trackArticleTags(authorWebsite, it.map { tag -> tag.name }) }
                    helper.sendPending()

                    // A video_view event is logged only when hasAOLVideo holds and the video id is
                    // non-null.
                    if (detail.hasAOLVideo()) {
                        detail.aol_video?.video_id?.let { trackingId ->
                            TrackingManager.instance.logEvent("video_view", Bundle().apply { putString("video_id", trackingId); putString("article_id", detail.id.toString()); putString("title", detail.title.orEmpty()) })
                        }
                    }
                }
                // Updated even when details has no article at this position, so the next swipe
                // still compares against it.
                lastPosition = position
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        }

        // Gives the categories of the article at pos under "tag_list"; an out-of-range position
        // yields an empty bundle.
        val getBundle: (position: Int) -> Bundle = { pos ->
            val bundle = Bundle()
            if (pos >= 0 && pos < details.size) {
                val tags = details[pos].category
                if (tags != null) {
                    bundle.putParcelableArrayList("tag_list", ArrayList(tags))
                }
            }
            bundle
        }

        // The page callback and this bundle builder are combined into the callback that is
        // registered on the pager.
        val pageCallbackWithBundle = PageCallbackWithBundle(callback, getBundle)
        findViewById<ViewPager2>(R.id.detailViewPage).registerOnPageChangeCallback(pageCallbackWithBundle)

        // Unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    /**
     * The code value itself is not inspected. With a fallback URL this activity is replaced by
     * WebViewActivity; otherwise, like onError, pages are rebound with errorShown set.
     */
    override fun onResultCode(code: String) {
        if (backedUrl != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("WebView URL", backedUrl!!)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", backedUrl)
            startActivity(intent)
            finish()
        } else {
            errorShown = true
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            findViewById<ViewPager2>(R.id.detailViewPage).adapter?.notifyDataSetChanged()
        }
    }

    fun hasBackUrl() = backedUrl != null

    override fun onError() {
        errorShown = true
        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        findViewById<ViewPager2>(R.id.detailViewPage).adapter?.notifyDataSetChanged()
    }

    /**
     * ViewPager2's first child is its internal RecyclerView; this returns null when no view holder
     * is attached for the position.
     */
    private fun getPageView(position: Int): NewsDetailView? {
        (findViewById<ViewPager2>(R.id.detailViewPage).getChildAt(0) as? RecyclerView)?.let {
            return it.findViewHolderForAdapterPosition(position)?.itemView as? NewsDetailView
        } ?: return null
    }

    /**
     * The article a page view is showing at the moment, which callers prefer over
     * details[position] when it exists.
     */
    private fun getArticleAt(position: Int) = getPageView(position)?.currentArticle

    /**
     * Resets the error and no-network state and then loads only the requested article; retry and
     * the view model's coroutine use the same path.
     */
    override fun loadData() {
        details.clear()
        findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.GONE
        errorShown = false
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        viewModel.launch {
            val detail = if (filterId > 0) repository.getDetailAddCate(detailId, filterId) else repository.getDetailData(detailId).newsDetailData
            // A server bookmark flag of 1 adds the id to bookmarkedIds; any other value removes
            // it.
            if (detail.bookmark != 1) bookmarkedIds.remove(detail.id) else detail.id?.let { bookmarkedIds.add(it.toInt()) }
            detail.error?.let {
                // For this one error code, the server message is shown as a toast and the activity
                // finishes after 500 ms.
                if (it.code == "00505003") {
                    Toast.makeText(this@NewsDetailActivity, it.message, Toast.LENGTH_LONG).show()
                    ViewUtils.postOnMainThreadDelayed(this@NewsDetailActivity, 500L) { finish() }
                }
            }
            detail.member_exclusive?.toInt()
            // details is replaced by a one-item list, so indexOfFirst below yields 0 and that page
            // is selected without animation.
            details = mutableListOf(detail)
            findViewById<ViewPager2>(R.id.detailViewPage).adapter?.notifyDataSetChanged()
            currentIndex = details.indexOfFirst { it.id == detail.id }
            findViewById<ViewPager2>(R.id.detailViewPage).setCurrentItem(currentIndex, false)
            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.GONE
        }
    }

    /**
     * Fetches the article if it is a placeholder, shows its first category as the toolbar title,
     * rewires share and bookmark for this position and preloads placeholder neighbours.
     */
    private fun bindPage(position: Int) {
        if (details[position].title == null) {
            val article = details[position]
            viewModel.launch {
                // The fetched article replaces the placeholder and only that page is rebound.
                details[position] = repository.getDetailData(article.id.toString()).newsDetailData
                findViewById<ViewPager2>(R.id.detailViewPage).adapter?.notifyItemChanged(position)
            }
        }
        details[position].category?.let {
            if (!it.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_title).text = it.first().name
            }
        }
        findViewById<RelativeLayout>(R.id.rl_share).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_bookmark).visibility = View.VISIBLE
        // The icon is set from the list entry first and then, if a page view is attached, from the
        // article it is showing.
        updateBookmarkIcon(details[position].id)
        getArticleAt(position)?.let { updateBookmarkIcon(it.id) }
        val shareListener = View.OnClickListener { onShareClicked(position, it) }
        val shareBundle: () -> Bundle = {
            Bundle().apply {
                details[position].category?.let {
                    putParcelableArrayList("tag_list", ArrayList(it))
                }
            }
        }
        // The bundle is built lazily at click time, so it reflects whatever details[position]
        // holds at that moment.
        findViewById<RelativeLayout>(R.id.rl_share).setOnClickListener { trackClickWithBundle(shareBundle, shareListener, it) }
        val bookmarkListener = View.OnClickListener { onBookmarkClicked(
            position,
            it
        ) }
        val bookmarkBundle: () -> Bundle = {
            Bundle().apply {
                details[position].category?.let {
                    putParcelableArrayList("tag_list", ArrayList(it))
                }
            }
        }
        findViewById<RelativeLayout>(R.id.rl_bookmark).setOnClickListener { trackClickWithBundle(bookmarkBundle, bookmarkListener, it) }
        // Fetch the neighbouring articles that have not been loaded yet
        details.getOrNull(position - 1)?.let { article ->
            if (article.title == null && article.id != null && article.isLoading != true) {
                article.isLoading = true
                viewModel.launch {
                    val updated = if (filterId > 0) repository.getDetailAddCate(article.id.toString(), filterId) else repository.getDetailData(
                            article.id.toString()
                        ).newsDetailData
                    // The fetched object is new, so its isLoading is cleared before it replaces
                    // the placeholder in the list.
                    updated.isLoading = false
                    details[position - 1] = updated
                    findViewById<ViewPager2>(R.id.detailViewPage).adapter?.notifyItemChanged(position - 1)
                }
            }
        }
        // The next neighbour uses the same check, except that it does not require a non-null id.
        details.getOrNull(position + 1)?.let { article ->
            if (article.title == null && article.isLoading != true) {
                article.isLoading = true
                viewModel.launch {
                    val updated = if (filterId > 0) repository.getDetailAddCate(article.id.toString(), filterId) else repository.getDetailData(
                            article.id.toString()
                        ).newsDetailData
                    updated.isLoading = false
                    details[position + 1] = updated
                    findViewById<ViewPager2>(R.id.detailViewPage).adapter?.notifyItemChanged(position + 1)
                }
            }
        }
    }

    private fun onBackClicked(view: View) = finish()

    /**
     * Shares the article a page view is showing if it has one, otherwise the list entry, and
     * reports the share to Lotame with its category names.
     */
    private fun onShareClicked(position: Int, view: View) {
        details[position].let { detail ->
            (getArticleAt(position) ?: detail).let { article ->
                ShareHelper.share(
                    this,
                    article.universal_url.orEmpty(),
                    article.id.toString(),
                    article.post_id.toString(),
                    article.title.orEmpty(),
                    serialize(article),
                    titleForSharing(article),
                    getScreenPath()
                )

                // Lotame track article share
                val helper = LotameHelper.shared
                val authorWebsite = article.author?.website ?: ""
                val tags = article.category?.map { cat -> cat.name } ?: emptyList()
                helper.trackArticleShare(authorWebsite, tags)
            }
        }
    }

    /**
     * Toggles the bookmark according to bookmarkedIds; the local set, the icon and the add/remove
     * event change only when the server call reports status true. RefreshCollectPage is posted
     * after every attempt, whether it succeeded or not.
     */
    private fun onBookmarkClicked(position: Int, view: View) {
        viewModel.launch {
            val article = getArticleAt(position) ?: details[position]
            if (!bookmarkedIds.contains(article.id)) {
                if (repository.addBookmark(
                        NmgApplication.instance.preferences.accessToken,
                        RetrofitClient.token,
                        article.id.toString(),
                        type = "post"
                    ).status
                ) {
                    bookmarkedIds.add(article.id!!)
                    findViewById<ImageView>(R.id.iv_bookmark).setColorFilter(ContextCompat.getColor(this@NewsDetailActivity, com.sundaymore.mobileapp.R.color.colorPrimary))
                    findViewById<ImageView>(R.id.iv_bookmark).setImageResource(com.sundaymore.mobileapp.R.drawable.bookmark_selected)
                    // A confirmation tip is shown for 2000 ms after a bookmark is added.
                    findViewById<LinearLayout>(R.id.rl_collect_tip).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.rl_collect_tip).postDelayed({
                        findViewById<LinearLayout>(R.id.rl_collect_tip).visibility = View.GONE
                    }, 2000)
                    EventBus.getDefault().post(article.id?.let { NmgMessageEvent.AddCollect(it.toInt(), "post") })
                    article.id?.let { id ->
                        article.title?.let {
                            // Bookmark tracking and the Lotame event are sent only for articles
                            // that have both an id and a title.
                            TrackingManager.instance.trackAddBookmark(serialize(article), getScreenPath())

                            // Lotame track bookmark
                            val helper = LotameHelper.shared
                            val authorWebsite = article.author?.website ?: ""
                            val tags = article.category?.map { cat -> cat.name } ?: emptyList()
                            helper.trackBookmark(authorWebsite, tags)
                        }
                    }
                }
            } else {
                if (repository.removeBookmark(
                        NmgApplication.instance.preferences.accessToken,
                        RetrofitClient.token,
                        article.id.toString(),
                        type = "post"
                    ).status
                ) {
                    bookmarkedIds.remove(article.id)
                    findViewById<ImageView>(R.id.iv_bookmark).setImageResource(com.sundaymore.mobileapp.R.drawable.bookmark)
                    findViewById<ImageView>(R.id.iv_bookmark).clearColorFilter()
                    EventBus.getDefault().post(article.id?.let { NmgMessageEvent.RemoveCollect(it.toInt(), "post") })
                    article.id?.let { id ->
                        article.title?.let {
                            TrackingManager.instance.trackRemoveBookmark(serialize(article), getScreenPath())
                        }
                    }
                }
            }
            EventBus.getDefault().post(NmgMessageEvent.RefreshCollectPage())
        }
    }

    /**
     * A null id, or an id missing from the set, gives the plain icon with no tint; a known id
     * gives the selected icon tinted with colorPrimary.
     */
    private fun updateBookmarkIcon(id: Int?) {
        if (bookmarkedIds.contains(id)) {
            findViewById<ImageView>(R.id.iv_bookmark).setColorFilter(ContextCompat.getColor(this, com.sundaymore.mobileapp.R.color.colorPrimary))
            findViewById<ImageView>(R.id.iv_bookmark).setImageResource(com.sundaymore.mobileapp.R.drawable.bookmark_selected)
        } else {
            findViewById<ImageView>(R.id.iv_bookmark).setImageResource(com.sundaymore.mobileapp.R.drawable.bookmark)
            findViewById<ImageView>(R.id.iv_bookmark).clearColorFilter()
        }
    }

    /**
     * The URL is percent-decoded as UTF-8 before being opened in WebViewActivity; a decode or
     * start failure is printed and nothing opens.
     */
    override fun openUrl(url: String) {
        try {
            val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.name())
            FirebaseCrashlytics.getInstance().setCustomKey("WebView URL", decodedUrl)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", decodedUrl)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts an event for another screen to act on and closes this one; openMagazine, openITrial
     * and openConsume follow the same pattern.
     */
    override fun openSearch(keyword: String) {
        EventBus.getDefault().post(NmgMessageEvent.OpenSearchPage(keyword))
        finish()
    }

    override fun openMagazine() {
        EventBus.getDefault().post(NmgMessageEvent.OpenMagazinePage())
        finish()
    }

    /**
     * Opens the tag listing with type "tag" and an explicit null "from" extra, after logging the
     * tag name.
     */
    override fun openTag(tagId: Int, tagName: String) {
        TrackingManager.instance.logEvent("tag_click", Bundle().apply { putString("tag_name", tagName) })
        val intent = Intent(this, TagListActivity::class.java)
        intent.putExtra("tag_id", tagId)
        intent.putExtra("tag_name", tagName)
        intent.putExtra("type", "tag")
        intent.putExtra("from", null as String?)
        startActivity(intent)
    }

    override fun openITrial() {
        EventBus.getDefault().post(NmgMessageEvent.OpenITrialPage())
        finish()
    }

    /**
     * Starts a new instance of this activity for the id without a fallback URL, so a failed load
     * there shows the error state.
     */
    override fun openSharedArticle(id: Int) {
        val intent = Intent(this, NewsDetailActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("detail_share_id", id.toString())
            putExtra("detail_from_push", false)
        }
        startActivity(intent)
    }

    override fun openConsume() {
        EventBus.getDefault().post(NmgMessageEvent.OpenConsumePage())
        finish()
    }

    private fun onRetryClicked(view: View) = loadData()

    /**
     * Closes this screen and posts an event asking for the bookmark page to open.
     */
    private fun onCheckBookmarkClicked(view: View) {
        finish()
        EventBus.getDefault().post(NmgMessageEvent.OpenCollectPage())
    }

    /**
     * The read timer starts here; every page selection restarts it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Measures the reading time of the current article, capped at 20 seconds
        readTimer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // With 15000 ms left, readDuration becomes 20000 - 15000 = 5000.
                readDuration = 20000 - millisUntilFinished
            }

            override fun onFinish() {
                readDuration = 20000
            }
        }.start()
    }

    /**
     * Stops the timer, unregisters from EventBus and calls release on every NewsDetailView still
     * attached to the pager.
     */
    override fun onDestroy() {
        super.onDestroy()
        readTimer?.cancel()
        EventBus.getDefault().unregister(this)
        (findViewById<ViewPager2>(R.id.detailViewPage)).getChildAt(0)?.let {
            (it as? RecyclerView)?.let {
                for (i in 0 until it.childCount) {
                    (it.getChildAt(i) as? NewsDetailView)?.release()
                }
            }
        }
    }

    /**
     * Clears the error flag and rebinds the selected page, which also fetches it again if it is a
     * placeholder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.refreshDetailData) {
        errorShown = false
        bindPage(findViewById<ViewPager2>(R.id.detailViewPage).currentItem)
    }

    /**
     * Pauses reading on the selected page view and marks it paused.
     */
    override fun onPause() {
        super.onPause()
        getPageView(findViewById<ViewPager2>(R.id.detailViewPage).currentItem)?.let {
            it.pauseReading()
            it.paused = true
        }
    }

    /**
     * Clears the paused mark and resumes the view unless its playbackLocked is set.
     */
    override fun onResume() {
        super.onResume()
        getPageView(findViewById<ViewPager2>(R.id.detailViewPage).currentItem)?.let {
            it.paused = false
            if (!it.playbackLocked) {
                it.onHostResume()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Uses the same "/category/title-postId" format as screen tracking, or "" when no article sits
     * at the current pager item.
     */
    fun getScreenPath(): String {
        return details.getOrNull(findViewById<ViewPager2>(R.id.detailViewPage).currentItem)?.let {
            String.format(
                "/%s/%s-%s",
                it.category?.firstOrNull()?.name ?: "",
                it.title ?: "",
                it.post_id?.toString() ?: ""
            )
        } ?: ""
    }

    /**
     * After login, every page is rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.LoginSuccess) {
        findViewById<ViewPager2>(R.id.detailViewPage)?.adapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.ArticleScrolled) {
        val scrollY = event.scrollProgress
        val contentWidth = event.contentWidth
        val contentHeight = event.contentHeight
    }

    /**
     * Updates the icon when scrolling inside a page moves to another article.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.ArticleScrollToChangeArticle) {
        val detail = event.newsDetail
        updateBookmarkIcon(detail?.id)
    }

    /**
     * Syncs bookmarkedIds with the bookmark flag of a further article that a page has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.FinishLoadSecondArticle) {
        val detail = event.newsDetail
        if (detail?.bookmark != 1) bookmarkedIds.remove(detail?.id) else detail?.id?.let { bookmarkedIds.add(it.toInt()) }
    }

    companion object launcher {
        /**
         * Opens the article with this share id ("id#anchor" scrolls to the anchor); with no
         * network only a toast is shown. backedUrl is the web page shown when the article can't be.
         */
        fun launch(context: Context, detailShareId: String, fromPush: Boolean, backedUrl: String?) {
            // Connectivity is checked through activeNetworkInfo before anything starts.
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo == null || !networkInfo.isAvailable) {
                Toast.makeText(context, "尚未連接網絡", Toast.LENGTH_LONG).show()
                return
            }
            // No "detail_id" int is set, so initView falls back to "detail_share_id" for the id.
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra("detail_share_id", detailShareId)
            intent.putExtra("detail_from_push", fromPush)
            intent.putExtra("detail_backed_url", backedUrl)
            context.startActivity(intent)
        }
    }

    /**
     * Creates one full-size NewsDetailView per entry of details; the item count follows the list
     * directly.
     */
    inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return details.size
        }

        /**
         * Each bind passes the current error flag, the anchor only for the page at currentIndex,
         * and filterId.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as NewsDetailView).bind(details[position], errorShown, if (position == currentIndex) anchor else null, filterId)
        }

        /**
         * The activity lifecycle is handed to each page view when it is created.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return GenericViewHolder(NewsDetailView(this@NewsDetailActivity, lifecycle).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) })
        }
    }
}
