/*
 * Shows a swipeable pager of news articles. It opens on one requested article, loads its body and
 * the ids of nearby posts, then fetches each neighbour's full body as pages are selected.
 * initViews reads the launch extras, installs the adapter and page callback, and starts
 * loadDetails. Each page selection runs bindPage, which fills the toolbar, share and bookmark
 * controls and prefetches the pages on either side. The details list is shared by the adapter,
 * bindPage and the analytics code; an entry with a null title is a placeholder holding only an id.
 * A countdown timer and EventBus scroll events feed the bounce and completion analytics sent on
 * page change and in onStop.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.hasAOLVideo
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.viewmodel.DetailViewModel
import com.tormevia.nmg.widget.NewsDetailView
import app.prefs.AnalyticsTracker
import app.prefs.LotameHelper
import app.prefs.ShareHelper.shareContent
import app.util.ViewUtils
import app.ui.GenericViewHolder
import kotlinx.android.synthetic.main.activity_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewsDetailActivity : BaseViewModelActivity<DetailViewModel>() {
    /**
     * Id of the article the pager opens on, either the integer extra as text or, when that is 0,
     * the share-id string.
     */
    private var detailId: String = ""
    /**
     * Category filter. At 0 or below, detail requests use getDetail; above 0, they use
     * getDetailAddCate with this id.
     */
    private var filterId: Int = 0
    /**
     * Passed to every NewsDetailView on bind. onError and checkCode set it true; loadDetails and a
     * refreshDetailData event set it false.
     */
    var isLoaded: Boolean = false
    private var fromPush: Boolean = false
    /**
     * Web page opened instead of this screen when checkCode runs. When non-null it also makes
     * isLoadingEnabled true.
     */
    private var backedUrl: String? = null

    private val repository : RepositoryImp =  RepositoryImp()

    /**
     * Pager data with one entry per post id. Placeholders with a null title are replaced in place
     * once their body is fetched.
     */
    var details: MutableList<NewsDetail>  = mutableListOf<NewsDetail>()
    /**
     * Ids the signed-in user has bookmarked. They set the bookmark icon state and decide whether a
     * click adds or removes a bookmark.
     */
    var bookmarkIds: MutableSet<Int> = mutableSetOf()

    /**
     * Page selected before the current one, or -1 before the first selection; bounce and
     * completion reports use it for the page being left.
     */
    private var lastPosition: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    override fun initViews() {
        // Hidden until bindPage shows it for a selected page.
        rl_share.visibility = View.GONE
        rl_back.setOnClickListener {
            finish()
        }

        // Closes this screen and asks, over EventBus, for the bookmarks page to be opened by
        // whoever listens.
        tv_check_bookmark.setOnClickListener {
            finish()
            EventBus.getDefault().post(NmgMessageEvent.OpenCollectPage())
        }

        // Retry reruns the whole load; loadDetails clears details first, so pages are not
        // duplicated.
        btn_retry.setOnClickListener { loadDetails() }

        // The int extra defaults to 0, so "0" means the launch came through startByShareId. Only
        // then is fromPush read; otherwise it stays false.
        var id = intent.getIntExtra(DETAIL_ID, 0).toString()
        if (id == "0") {
            id = intent.getStringExtra(DETAIL_SHARE_ID) ?: ""
            fromPush = intent.getBooleanExtra(DETAIL_FROM_PUSH, false)
        }
        filterId = intent.getIntExtra(FILTER_ID, 0)
        backedUrl = intent.getStringExtra(DETAIL_BACKED_URL)
        detailId = id

        // The adapter is installed before loading so the notifyDataSetChanged calls in loadDetails
        // have a target.
        detailViewPage.adapter = NewsDetailAdapter()
        progress_loading.visibility = View.VISIBLE
        loadDetails()

        detailViewPage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                bindPage(position)
                // If they didn't spend 20 seconds on previous page then bounce to current page.
                // The first page shown has no previous page (lastPosition is -1), so no bounce.
                if (lastPosition > -1 && readTimeMs < 20*1000) {
                    AnalyticsTracker.instance.trackArticleBounceRate("20")
                }
                if (lastPosition > -1 && readTimeMs < 5*1000) {
                    AnalyticsTracker.instance.trackArticleBounceRate("5")
                }
                // Restart bounce timer
                readTimeMs = 0
                // Cancel then start restarts the 20-second countdown from full, so readTimeMs
                // counts only time spent on the newly selected page.
                readTimer?.cancel()
                readTimer?.start()

                // Analytics Tracking Start
                val details = details.getOrNull(position)
                if (details != null)   {
                    // Article view event
                    AnalyticsTracker.instance.trackArticleView(details.id.toString(), details.author?.website ?: "",
                        details.title ?: "", details.post_id?.toString() ?: "", fromPush)

                    // Lotame tracking
                    val siteId = details.author?.website ?: ""
                    // Every behaviour is tagged with the article's site id. One entry is added for
                    // the id, one per category name, one per post-name piece and one per tag, and
                    // flushBehaviors then sends them together.
                    LotameHelper.addBehavior(LotameHelper.instance, arrayOf(siteId, "Article Id", details.id.toString()), null, 2)
                    details.category?.map { it.name }?.forEach {
                        LotameHelper.addBehavior(LotameHelper.instance, arrayOf(siteId, "Article Category", it), null, 2)
                    }

                    // Entities are basically keywords
                    details.post_name?.split("-")?.forEach {
                        LotameHelper.addBehavior(LotameHelper.instance, arrayOf(siteId, "Article Title Entity", it), null, 2)
                    }

                    details.tags?.map { it.name }?.forEach {
                        LotameHelper.addBehavior(LotameHelper.instance, arrayOf(siteId, "Article Tag", it), null, 2)
                    }
                    LotameHelper.instance.flushBehaviors()

                    // If we have video, track analytics for the video
                    if (details.hasAOLVideo()) {
                        // A video view is sent only when hasAOLVideo holds and a video id is
                        // present.
                        details.aol_video?.video_id?.let { id ->
                            AnalyticsTracker.instance.trackVideoView(id, details.id.toString(), details.title
                                ?: "")
                        }
                    }

                    // Tracking completion rate for the last page
                    if (lastPosition > -1) {
                        // This must run before the scroll values are zeroed below, because it
                        // reports the page being left with the progress gathered from
                        // ArticleScrolled. It is skipped when the new position has no entry.
                        reportCompletion(lastPosition)
                    }
                }

                // Recorded after the reports so the next selection treats this page as the one
                // being left.
                lastPosition = position
                // Reset progress for page that we're about to visit
                scrollProgress = 0f
                contentWidth = 0
                contentHeight = 0
                // Analytics Tracking End
            }
        })
        EventBus.getDefault().register(this)
    }

    /**
     * Left empty; loading is driven by loadDetails from initViews.
     */
    override fun loadData() {
    }

    override fun isLoadingEnabled(): Boolean {
        return backedUrl != null
    }

    /**
     * Stops the spinner and rebinds all pages with isLoaded true so each view can show its loaded
     * state.
     */
    override fun onError() {
        isLoaded = true
        progress_loading.visibility = View.GONE
        detailViewPage.adapter?.notifyDataSetChanged()
    }

    /**
     * After the base handling, either hands over to the backing web page and closes this screen,
     * or marks loading as finished like onError.
     */
    override fun checkCode(code: String) {
        super.checkCode(code)
        // This detail is meant to be backed by web
        if (backedUrl != null) {
            // The web page is passed under the "url" extra.
            val webViewIntent = Intent(this@NewsDetailActivity, WebViewActivity::class.java)
            webViewIntent.putExtra("url", backedUrl)
            startActivity(webViewIntent)
            finish()
        } else {
            isLoaded = true
            progress_loading.visibility = View.GONE
            detailViewPage.adapter?.notifyDataSetChanged()
        }
    }

    override fun getViewModelClass(): Class<DetailViewModel> {
        return DetailViewModel::class.java
    }

    private fun loadDetails() {
        details.clear()
        rl_no_net.visibility = View.GONE
        isLoaded = false
        progress_loading.visibility = View.VISIBLE

        viewModel.launchUI {
            // The requested article is fetched first; its id is the anchor for the list of nearby
            // ids.
            val detail = when {
                filterId <= 0 -> {
                    repository.getDetail(detailId)
                }
                else -> {
                    repository.getDetailAddCate(detailId, filterId)
                }
            }

            // finish is posted 500 ms later and nothing more is loaded for the missing article;
            // checkCode opens the web page that backs it, as for a failed request.
            if (detail.error?.code == "00505003") {
                Toast.makeText(this@NewsDetailActivity, detail.error!!.message, Toast.LENGTH_LONG).show()
                ViewUtils.postOnMainThreadDelayed(this@NewsDetailActivity, 500) { finish() }
                checkCode(detail.error!!.code)
                return@launchUI
            }

            // Example: ids [10, 11, 12] with the fetched article 11 gives placeholders 10 and 12
            // around the full 11, and the pager opens at index 1.
            val ids = if (filterId == 0) {
                repository.getNextPostIds(detail?.id.toString())
            } else {
                repository.getNextPostIdsFiltered(detail?.id.toString(), filterId)
            }

            for (id in ids) {
                val nd = NewsDetail()
                nd.id = id
                if (detail?.id == id) {
                    details.add(detail)
                } else {
                    details.add(nd)
                }
            }

            // If the fetched id is not among the nearby ids, for example 7 with [10, 11, 12], it
            // is put first, giving [7, 10, 11, 12], and the pager opens at 0.
            if (ids.indexOf(detail.id) < 0) {
                details.add(0, detail)
            }
            detailViewPage.adapter?.notifyDataSetChanged()
            detailViewPage.setCurrentItem(details.indexOfFirst { it.id == detail.id }, false)
            progress_loading.visibility = View.GONE
            rl_no_net.visibility = View.GONE

            // A push open is reported only after the article has loaded, so its title and category
            // names are available.
            if (fromPush) {
                val categories = detail?.category?.map { it.name }
                AnalyticsTracker.instance.trackPushNotificationOpened(detail?.id.toString(), detail?.title ?: "",
                    categories ?: emptyList())
            }
        }

        // Runs apart from the detail request. bindPage colours the bookmark icon from whatever ids
        // have arrived by then. Only a signed-in user (with an access token) has bookmarks.
        val accessToken = NmgApplication.getInstance().preferences.accessToken
        if (!accessToken.isNullOrEmpty()) doLaunch {
            // Asks for page 0 with size Int.MAX_VALUE to get every bookmark in one call. Because
            // bookmarkIds is a set, a retry that adds the same ids again leaves it unchanged.
            val bookMarkList = repository.getBookMarkList(accessToken, 0, Int.MAX_VALUE).data
            for (item in bookMarkList) {
                bookmarkIds.add(item.id)
            }
        }
    }

    /**
     * Created and first started in onCreate, then restarted on each page selection. readTimeMs
     * holds the milliseconds spent on the current page, capped at 20000.
     */
    private var readTimer: CountDownTimer? = null
    private var readTimeMs = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.instance.trackScreen(this, "article_detail_view")

        // If the reader spends more than 20 seconds to read article, then it's not a bounce
        readTimer = object : CountDownTimer(20*1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // millisUntilFinished is the time left in the countdown, so elapsed time is 20000
                // minus it. With 15000 left the page has been open 5000 ms. Ticks come about once a
                // second, so readTimeMs can trail real time by up to a second.
                readTimeMs = 20*1000 - millisUntilFinished
            }

            override fun onFinish() {
                // Pins the value at 20000 so neither bounce threshold is met afterwards.
                readTimeMs = 20*1000
            }
        }
        readTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        readTimer?.cancel()
        // Matches the register call in initViews.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.refreshDetailData) {
        isLoaded = false
        bindPage(detailViewPage.currentItem)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen reports completion and bounce for the current page, using the same
        // readTimeMs thresholds as a page change.
        reportCompletion(detailViewPage.currentItem)

        // If they spend less than 20 seconds, then that's bounce
        if (readTimeMs < 20*1000) {
            AnalyticsTracker.instance.trackArticleBounceRate("20")
        }

        // If they spend less than 5 seconds, then that's bounce
        if (readTimeMs < 5*1000) {
            AnalyticsTracker.instance.trackArticleBounceRate("5")
        }
    }

    /**
     * Latest scroll values reported for the current page. They are zeroed on every page change so
     * one page's values are not reported for another.
     */
    private var scrollProgress = 0f
    private var contentWidth = 0
    private var contentHeight = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.ArticleScrolled) {
        // Update progress information for completion rate
        scrollProgress = event.scrollProgress
        contentWidth = event.contentWidth
        contentHeight = event.contentHeight
    }

    /**
     * Sends nothing when position has no entry, for example -1 or past the end.
     */
    private fun reportCompletion(position: Int) {
        // Tracking completion rate of the last article page
        val details = details.getOrNull(position)

        if (details != null)   {
            // Completion rate event
            AnalyticsTracker.instance.trackArticleCompletion(details.id?.toString() ?: "", details.title,
                scrollProgress, contentWidth, contentHeight)
        }
    }

    /**
     * Reads details and isLoaded from the activity on each bind, so notifyDataSetChanged is enough
     * to show replaced entries.
     */
    inner class NewsDetailAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
           return details.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val detailView = holder.itemView as NewsDetailView
            // The cast holds because onCreateViewHolder only ever creates NewsDetailView items.
            detailView.bindDetail(details[position], isLoaded)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val detailView = NewsDetailView(this@NewsDetailActivity, lifecycle)
            detailView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return GenericViewHolder(detailView)
        }

    }

    /**
     * position must be a valid index into details, because it is read directly.
     */
    private fun bindPage(position: Int) {
        var currentData = details[position]
        // A placeholder is fetched each time its page is selected while its title is still null.
        // This path always uses getDetail, whatever filterId is.
        if (currentData.title == null) {
            viewModel.launchUI {
                details[position] = repository.getDetail(currentData.id.toString())
                detailViewPage.adapter?.notifyDataSetChanged()
            }
        }

        // Without categories, the toolbar title keeps whatever text it had before.
        if (!details[position].category.isNullOrEmpty()) {
            tv_title.text = details[position].category!!.first().name
        }

        rl_share.visibility = View.VISIBLE
        rl_bookmark.visibility = View.VISIBLE
        if (bookmarkIds.contains(details[position].id)) {
            iv_bookmark.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary))
            iv_bookmark.setImageResource(R.drawable.bookmark_selected)
        } else {
            iv_bookmark.setImageResource(R.drawable.bookmark)
            iv_bookmark.clearColorFilter()
        }

        // Listeners are replaced on every bind and capture this position, so they act on the page
        // bound last.
        rl_share.setOnClickListener {
            val detail = details[position]
            val url = detail.universal_url ?: ""
            val articleId = detail.id.toString()
            val articleTitle = detail.title ?: ""
            // Actual sharing call
            shareContent(this, url, articleId, articleTitle)
            val siteId = detail.author?.website ?: ""
            val category = detail.category?.map { it.name } ?: emptyList()
            LotameHelper.instance.trackShares(siteId, category)
        }

        rl_bookmark.setOnClickListener {
            viewModel.launchUI {
                // Read at click time for the same reason. Without an access token (logged out)
                // the login screen opens instead.
                var detail = details[position]
                val accessToken = NmgApplication.getInstance().preferences.accessToken
                if (accessToken.isNullOrEmpty()) {
                    startActivity(Intent(this@NewsDetailActivity, LoginActivity::class.java))
                    return@launchUI
                }
                // bookmarkIds decides the action: an id not yet in the set is added, and one
                // already in it is removed.
                if (!bookmarkIds.contains(detail.id)) {
                    val detailSaved = repository.postBookMark(
                        accessToken,
                        RetrofitClient.token,
                        detail.id.toString()
                    )

                    // The set and the icon change only when the request reports success. The tip
                    // is shown for 2000 ms.
                    if(detailSaved.status) {
                        bookmarkIds.add(detail.id!!)
                        iv_bookmark.setColorFilter(ContextCompat.getColor(this@NewsDetailActivity, R.color.colorPrimary))
                        iv_bookmark.setImageResource(R.drawable.bookmark_selected)
                        rl_collect_tip.visibility = View.VISIBLE
                        rl_collect_tip.postDelayed(Runnable {
                            rl_collect_tip.visibility = View.GONE
                        }, 2000)

                        // Other screens learn of the new bookmark through AddCollect; PlusCollect
                        // plays the same role for a removal.
                        EventBus.getDefault().post(detail.id?.let { NmgMessageEvent.AddCollect(it) })
                        if (detail.id != null && detail.title != null) {
                            AnalyticsTracker.instance.trackBookmarkAdd(detail.id!!, detail.title!!)
                            val siteId = detail.author?.website ?: ""
                            val category = detail.category?.map { it.name } ?: emptyList()
                            LotameHelper.instance.trackBookmarks(siteId, category)
                        }
                    }
                } else {
                    val detailDel = repository.delBookMark(
                        accessToken,
                        RetrofitClient.token,
                        detail.id.toString()
                    )

                    if(detailDel.status) {
                        bookmarkIds.remove(detail.id)
                        iv_bookmark.setImageResource(R.drawable.bookmark)
                        iv_bookmark.clearColorFilter()

                        EventBus.getDefault().post(detail.id?.let { NmgMessageEvent.PlusCollect(it) })
                        if (detail.id != null && detail.title != null) {
                            AnalyticsTracker.instance.trackBookmarkRemove(detail.id.toString(), detail.title!!)
                        }
                    }
                }

                // Posted after either branch, whether or not the request succeeded.
                EventBus.getDefault().post(NmgMessageEvent.RefreshCollectPage())
            }
        }

        // The shared image lists are rebuilt for the current page. Only content items of type
        // "image" that have properties and no link are collected, and captions are keyed by image
        // url.
        imageUrls.run{
            clear()
        }
        imageCaptions.run{
            clear()
        }
        details[position].content?.let {
            for(itemContent in it) {
                if(itemContent.properties != null && itemContent.type == "image" && itemContent.link == null) {
                    imageUrls.add(itemContent.properties.url)

                    if (itemContent.properties.caption != null) {
                        imageCaptions[itemContent.properties.url] = itemContent.properties.caption
                    }
                }
            }
        }

        // 加载前一个Id的数据
        var lastPos = position - 1
        // Prefetches the previous page. isLoading is set on the placeholder so a second selection
        // does not send another request while the first is pending. The fetched object then
        // replaces the placeholder.
        if (lastPos >= 0 && lastPos < details.size) {
            var lastDetail = details[lastPos]

            // If id and details cannot be found
            if (lastDetail.title == null && lastDetail.id != null) {
                // Stop recalling API when things are loading
                if (!(lastDetail.isLoading != null && lastDetail.isLoading == true)) {
                    lastDetail.isLoading = true
                    viewModel.launchUI {
                        lastDetail = when {
                            filterId <= 0 -> {
                                repository.getDetail(lastDetail.id.toString())
                            }
                            else -> {
                                repository.getDetailAddCate(lastDetail.id.toString(), filterId)
                            }
                        }
                        lastDetail.isLoading = false
                        details[lastPos] = lastDetail
                        detailViewPage.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        // 加载后一个Id的数据
        var nextPos = position + 1
        // nextPos must be a valid index; with 5 entries, positions 0 to 3 prefetch and position 4
        // does not.
        if (nextPos in 1..details.size-1) {
            var nextDetail = details[nextPos]

            // If id and details cannot be found
            if (nextDetail.title == null) {
                // Stop recalling API when things are loading
                if (nextDetail.isLoading != null && nextDetail.isLoading == true)
                    // Ends bindPage. This is its last step, so nothing else is skipped.
                    return

                nextDetail.isLoading = true
                viewModel.launchUI {
                    nextDetail = when {
                        filterId <= 0 -> {
                            repository.getDetail(nextDetail.id.toString())
                        }
                        else -> {
                            repository.getDetailAddCate(nextDetail.id.toString(), filterId)
                        }
                    }
                    nextDetail.isLoading = false
                    details[nextPos] = nextDetail
                    detailViewPage.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Holds the launch helpers, the intent extra keys and the image lists shared with whatever
     * reads them while an article is shown.
     */
    companion object launcher {


        private const val DETAIL_ID = "detail_id"
        private const val DETAIL_SHARE_ID = "detail_share_id"
        private const val DETAIL_TITLE = "detail_title"
        private const val DETAIL_FROM_PUSH = "detail_from_push"
        private const val FILTER_ID = "filter_id"
        private const val DETAIL_BACKED_URL = "detail_backed_url"
        /**
         * Both launchers clear these, and bindPage rebuilds them for each selected page.
         */
        var imageUrls: MutableList<String> = mutableListOf()
        var imageCaptions: MutableMap<String,String> = mutableMapOf()

        @JvmStatic
        fun startById(context: Context, id: Int, detailTitle: String, filterId: Int) {
            // Without an available active network, a toast is shown and the activity is not
            // started.
            val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if(networkInfo == null || !networkInfo.isAvailable) {
                Toast.makeText(context, "尚未連接網絡", Toast.LENGTH_LONG).show()
            } else {
                imageUrls.clear()
                imageCaptions.clear()
                val intent = Intent(context, NewsDetailActivity::class.java)
                intent.putExtra(DETAIL_ID, id)
                intent.putExtra(DETAIL_TITLE, detailTitle)
                intent.putExtra(FILTER_ID, filterId)
                context.startActivity(intent)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun startByShareId(context: Context, detailShareId: String, fromPush: Boolean = false, backedUrl: String? = null) {
            val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if(networkInfo == null || !networkInfo.isAvailable) {
                Toast.makeText(context, "尚未連接網絡", Toast.LENGTH_LONG).show()
            } else {
                imageUrls.clear()
                imageCaptions.clear()
                val intent = Intent(context, NewsDetailActivity::class.java)
                intent.putExtra(DETAIL_SHARE_ID, detailShareId)
                intent.putExtra(DETAIL_FROM_PUSH, fromPush)
                if (backedUrl != null) intent.putExtra(DETAIL_BACKED_URL, backedUrl)

                context.startActivity(intent)
            }
        }
    }
}
