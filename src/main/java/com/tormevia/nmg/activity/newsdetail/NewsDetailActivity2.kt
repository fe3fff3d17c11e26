/*
 * Shows a news article screen and keeps it in step with DetailViewModel2. initView reads the
 * article id from the launching intent and asks the view model to load it. The LiveData observers
 * set up in observeViewModel then push loading state, details, next articles, comments and comment
 * results into NewsDetailView2. User taps and callbacks from the detail view go back through
 * viewModel.detailCallbacks. An EventBus subscription lasts from the end of initView until
 * onDestroy, and several navigation callbacks post an event and then finish, leaving another
 * screen to open the requested page.
 */
package com.tormevia.nmg.activity.newsdetail

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.app.core.feature.detail.NewsDetailNavListener
import app.shared.core.util.NewsDetailSerializer
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tormevia.nmg.R
import com.tormevia.nmg.activity.BaseViewModelActivity
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.extension.defaultDelay
import com.tormevia.nmg.extension.setClickListener
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.StatusResult
import com.tormevia.nmg.utils.AdManager
import com.tormevia.nmg.utils.LotameHelper
import com.tormevia.nmg.utils.TrackingManager
import com.tormevia.nmg.view.listener.NewsDetailViewListener
import com.tormevia.nmg.viewmodel.DetailViewModel2
import com.tormevia.nmg.widget.CustomButton
import com.tormevia.nmg.widget.NewsDetailView2
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import java.net.URLDecoder

/**
 * initView hands this activity to the detail view as its _listener, and the activity implements
 * both listener interfaces, so the view's loading, comment and navigation callbacks all land here.
 */
class NewsDetailActivity2 : BaseViewModelActivity<DetailViewModel2.ViewModel>(), NewsDetailViewListener,
    NewsDetailNavListener {

    override fun getLayoutId() = com.sundaymore.mobileapp.R.layout.activity_detail2

    override fun getViewModelClass() = DetailViewModel2.ViewModel::class.java

    override fun getPageName() = "article"

    /**
     * Each observer is bound to this activity's lifecycle, so updates arrive only while it is
     * active and stop once it is destroyed.
     */
    private fun observeViewModel() = with(viewModel) {
        dataSource.observeLoading().observe(this@NewsDetailActivity2) { onLoadingChanged(it) }
        dataSource.observeDetailLoaded().observe(this@NewsDetailActivity2) { onNewsDetailLoaded(it) }
        dataSource.observeNextArticle().observe(this@NewsDetailActivity2) { onNextArticleLoaded(it) }
        dataSource.observeDetail().observe(this@NewsDetailActivity2) { onTitleUpdated(it) }
        dataSource.observeComments().observe(this@NewsDetailActivity2) { onCommentLoaded(it) }
        requestFinishLiveData.observe(this@NewsDetailActivity2) { onRequestFinished(it) }
        dataSource.observeCommentStatus().observe(this@NewsDetailActivity2) { onCommentSent(it) }
        // The view model gets only a weak reference back to this activity, so it can reach the
        // listener methods without keeping a destroyed screen alive.
        newsDetailView = WeakReference(this@NewsDetailActivity2)
    }

    override fun initView() {
        observeViewModel()
        findViewById<NewsDetailView2>(R.id.newsDetailView)._listener = this

        findViewById<RelativeLayout>(R.id.rl_share).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_bookmark).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_share).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_bookmark).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_back).setClickListener({ onBackClick(it) }, defaultDelay())
        findViewById<TextView>(R.id.tv_check_bookmark).setClickListener({ onCollectClick(it) }, defaultDelay())
        findViewById<CustomButton>(R.id.btn_retry).setClickListener { onRetryClick(it) }
        findViewById<RelativeLayout>(R.id.rl_share).setClickListener { onShareClick(it) }
        findViewById<RelativeLayout>(R.id.rl_bookmark).setClickListener { onBookmarkClick(it) }

        // The int extra wins when present. A missing or zero value falls back to the string extra
        // that openSharedArticle sets, then to an empty string. For example, no int extra and a
        // share id of "456#c" gives "456#c" here.
        var detailId = intent.getIntExtra("detail_id", 0).toString()
        if (detailId.equals("0"))
            detailId = intent.getStringExtra("detail_share_id") ?: ""

        // Drops everything from the first '#', so "456#c" becomes "456".
        val anchorIndex = detailId.indexOf("#")
        if (anchorIndex != -1) {
            // The part after '#' is split off but not used
            val anchor = detailId.substring(anchorIndex + 1)
            detailId = detailId.substring(0, anchorIndex)
        }

        // Defaults to 0 when absent and is later sent with the root id to getNextArticle in
        // loadFilteredDetails.
        filterId = intent.getIntExtra("filter_id", 0)
        // A non-null value changes onResultCode from just hiding the spinner to opening this URL
        // and closing the screen.
        backUrl = intent.getStringExtra("detail_backed_url")

        val initTitle = intent.getStringExtra("detail_title")
        if (initTitle != null) {
            findViewById<TextView>(R.id.tv_title).text = initTitle
        }

        showLoading()
        loadNewsDetail(detailId)

        registerEvent()
    }

    private var filterId = 0
    /**
     * Called from initView and onRetryClick. It hides the no-network panel and shows the spinner
     * before the request, so a retry starts from a clean screen. A null id is sent as an empty
     * string rather than rejected.
     */
    fun loadNewsDetail(id: String?) {
        findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.GONE

        showLoading()
        viewModel.detailCallbacks.getDetail(id.orEmpty())
    }

    private fun onLoadingChanged(loading: Boolean) {
        if (loading) showLoading() else hideLoading()
    }

    private fun onNewsDetailLoaded(pair: Pair<String, NewsDetail>) {
        findViewById<NewsDetailView2>(R.id.newsDetailView).bindView(pair.second)
    }

    /**
     * Appends the next article to the view, then reports its id, category names, title words and
     * tag names to the tracking helper under the author's website, or "" when there is none.
     * sendPending flushes them at the end. For example, a post_name of "big-city-news" is sent as
     * ["big", "city", "news"].
     */
    private fun onNextArticleLoaded(pair: Pair<String, NewsDetail>) {
        findViewById<NewsDetailView2>(R.id.newsDetailView).applyNextArticle(pair.second)

        val nextArticle = pair.second
        val website = nextArticle.author?.website ?: ""
        LotameHelper.shared.trackArticleId(website, nextArticle.id.toString())
        nextArticle.category?.let { categories ->
            LotameHelper.shared.trackArticleCategories(website, categories.map { it.name })
        }
        nextArticle.post_name?.let {
            LotameHelper.shared.trackTitleEntities(website, it.split("-"))
        }
        nextArticle.tags?.let { tags ->
            LotameHelper.shared.trackArticleTags(website, tags.map { it.name })
        }
        LotameHelper.shared.sendPending()
    }

    /**
     * Runs on every change of the current detail. An id with no entry in the bookmarks map gives
     * null, which updateBookmarkIcon draws as not bookmarked.
     */
    private fun onTitleUpdated(detail: NewsDetail) {
        viewModel.bookmarks.value?.let {
            it[detail.id.toString()].updateBookmarkIcon()
        }

        // Replaces any title taken from the intent with the first category name, or an empty
        // string when there are no categories.
        findViewById<TextView>(R.id.tv_title).text =
            detail.category?.firstOrNull()?.name.orEmpty()
    }

    private var backUrl: String? = null

    private fun onCommentLoaded(pair: Pair<String, List<CommentInfo>>) {
        findViewById<NewsDetailView2>(R.id.newsDetailView).applyComment(pair)
    }

    /**
     * Any finished request hides the spinner; the event value is not read.
     */
    private fun onRequestFinished(event: Int?) {
        hideLoading()
    }

    private fun onCommentSent(pair: Pair<String, StatusResult>) {
        // Shows a fixed success message when status is true; otherwise shows the server's info
        // text.
        val text = if (pair.second.status) "發送成功" else pair.second.info
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()

        // When the detail is not cached under this id, the method returns here, skipping both the
        // KPI log and the detail view's onCommentSent.
        val details = viewModel.dataSource.cachedDetails()[pair.first] ?: return
        val detailsJsonString = NewsDetailSerializer.serialize(details)
        TrackingManager.instance.logKPICommentTriggeredEvent(
            pair.first,
            details.title.orEmpty(),
            detailsJsonString
        )

        findViewById<NewsDetailView2>(R.id.newsDetailView).onCommentSent(pair.first)
    }

    // region listeners
    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * Closes this screen first, then posts the event that lets another screen open the collection
     * page.
     */
    private fun onCollectClick(v: View) {
        finish()
        EventBus.getDefault().post(NmgMessageEvent.OpenCollectPage())
    }

    private fun onRetryClick(v: View) {
        // Reloads the most recent id in the history list; does nothing when the history is null or
        // empty.
        viewModel.dataSource.observeHistoryIds().value?.lastOrNull()?.apply { loadNewsDetail(this) }
    }

    private fun onShareClick(v: View) {
        // Does nothing until a detail has loaded. Once sharing completes, the callback requests an
        // interstitial ad for the article's categories if it has any.
        viewModel.dataSource.observeDetail().value?.apply {
            viewModel.detailCallbacks.share(
                this@NewsDetailActivity2,
                this.id.toString()
            ) { newsDetail ->
                newsDetail.category?.let { AdManager.instance.requestInterstitial(null, it) }
            }
        }
    }

    private fun onBookmarkClick(v: View) {
        viewModel.dataSource.observeDetail().value?.apply {
            // A status of 1 means the article is now bookmarked. The tip goes through
            // runOnUiThread, so it runs on the main thread whichever thread calls back. Every
            // toggle also posts a refresh for the collection page.
            viewModel.detailCallbacks.toggleBookmark(this.id.toString()) { status, newsDetail ->
                status.updateBookmarkIcon()

                if (status == 1) runOnUiThread {
                    showCollectTip()
                }

                newsDetail.category?.let { AdManager.instance.requestInterstitial(null, it) }
                EventBus.getDefault().post(NmgMessageEvent.RefreshCollectPage())
            }
        }
    }

    /**
     * Only exactly 1 counts as bookmarked; null or any other value shows the plain icon. Each
     * branch sets both the image and the tint, so no tint is left over from the other state.
     */
    private fun Int?.updateBookmarkIcon() {
        if (this == 1) {
            findViewById<ImageView>(R.id.iv_bookmark)
                .setColorFilter(
                    ContextCompat.getColor(
                        this@NewsDetailActivity2,
                        com.sundaymore.mobileapp.R.color.colorPrimary
                    )
                )
            findViewById<ImageView>(R.id.iv_bookmark)
                .setImageResource(com.sundaymore.mobileapp.R.drawable.bookmark_selected)
        } else {
            findViewById<ImageView>(R.id.iv_bookmark)
                .setImageResource(com.sundaymore.mobileapp.R.drawable.bookmark)
            findViewById<ImageView>(R.id.iv_bookmark).clearColorFilter()
        }
    }
    // endregion

    // region EventBus
    private fun registerEvent() {
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.refreshDetailData) {
        // Re-fetches the first id in the history list, while retry uses the last one.
        viewModel.historyIds.value?.firstOrNull()?.apply { viewModel.detailCallbacks.getDetail(this) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.LoginSuccess) {
        // Rebinds every content row so items that depend on login state redraw.
        findViewById<NewsDetailView2>(R.id.newsDetailView).getContentAdapter()?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.ArticleScrolled) {
        val scrollProgress = event.scrollProgress
        val contentWidth = event.contentWidth
        val contentHeight = event.contentHeight
    }

    private fun unregisterEvent() {
        EventBus.getDefault().unregister(this)
    }
    // endregion

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops its ticks after the screen is gone. Unregistering stops
        // EventBus, which keeps its subscribers strongly referenced, from delivering to a
        // destroyed activity.
        countDownTimer?.cancel()
        unregisterEvent()
    }

    private fun showLoading() {
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    }

    private fun showCollectTip() {
        findViewById<LinearLayout>(R.id.rlCollectTip).apply {
            visibility = View.VISIBLE
            // The tip hides itself 2000 ms later through a callback posted on the tip view.
            postDelayed({ hideCollectTip() }, 2000L)
        }
    }

    private fun hideCollectTip() {
        findViewById<LinearLayout>(R.id.rlCollectTip).visibility = View.GONE
    }

    override fun openSearch(keyword: String) {
        EventBus.getDefault().post(NmgMessageEvent.OpenSearchPage(keyword))
        finish()
    }

    override fun openMagazine() {
        EventBus.getDefault().post(NmgMessageEvent.OpenMagazinePage())
        finish()
    }

    override fun openConsume() {
        EventBus.getDefault().post(NmgMessageEvent.OpenConsumePage())
        finish()
    }

    override fun openITrial() {
        EventBus.getDefault().post(NmgMessageEvent.OpenITrialPage())
        finish()
    }

    /**
     * Logs tag_click with the tag name, then opens the tag list with type "tag" and a null "from";
     * unlike the other open methods, this one leaves the screen open.
     */
    override fun openTag(tagId: Int, tagName: String) {
        val bundle = Bundle()
        bundle.putString("tag_name", tagName)
        TrackingManager.instance.logEvent("tag_click", bundle)

        val intent = Intent(this, TagListActivity::class.java)
        intent.putExtra("tag_id", tagId)
        intent.putExtra("tag_name", tagName)
        intent.putExtra("type", "tag")
        intent.putExtra("from", null as String?)
        startActivity(intent)
    }

    override fun onScrollFirstScreen() {
        TrackingManager.instance.logEvent("lazy_scroll_btn_click")
    }

    /**
     * Only hides the spinner; the comment send flag is reset by the overload that takes a code.
     */
    override fun onError() {
        hideLoading()
    }

    // A request that fails (a refused comment among them) leaves the send button working.
    override fun onError(code: String) {
        findViewById<NewsDetailView2>(R.id.newsDetailView).sendingComments = false
    }

    fun hasBackedUrl() = backUrl != null

    /**
     * The code itself is ignored. The Crashlytics key records the URL, so any later crash report
     * carries it.
     */
    override fun onResultCode(code: String) {
        val backedUrl = backUrl
        if (backedUrl != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("WebView URL", backedUrl)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", backedUrl)
            startActivity(intent)
            finish()
        } else {
            hideLoading()
        }
    }

    private var countDownTimer: CountDownTimer? = null
    private var elapsedMillis: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tracks the time spent on the page, up to 20 seconds
        countDownTimer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Elapsed time is the 20000 ms total minus what remains; for example, 14000 ms
                // remaining gives 6000. onFinish pins it at 20000.
                elapsedMillis = 20000 - millisUntilFinished
            }

            override fun onFinish() {
                elapsedMillis = 20000
            }
        }.start()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Starts a new instance of this activity with the id only as the string share extra. Its int
     * "detail_id" is then absent and defaults to 0, so initView takes the share-id path.
     */
    override fun openSharedArticle(detailId: Int) {
        val intent = Intent(this, NewsDetailActivity2::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("detail_share_id", detailId.toString())
        intent.putExtra("detail_from_push", false)
        startActivity(intent)
    }

    /**
     * Only an event of 0 hides the spinner; null and every other value leave it as it is.
     */
    fun onProgressDone(event: Int?) {
        if (event == 0) {
            hideLoading()
        }
    }

    /**
     * Exposes this activity's lifecycle through the listener interface.
     */
    override val hostLifecycle: Lifecycle
        get() = lifecycle

    /**
     * Builds "/category/title-postId" from the loaded detail, or "" before any detail exists. For
     * example, category "Food", title "Cake" and post_id 42 give "/Food/Cake-42". Missing parts
     * become empty, as in "//Cake-42".
     */
    val shareUrlPath: String
        get() {
            val detail = viewModel.detailData.value ?: return ""
            val category = detail.category?.firstOrNull()?.name.orEmpty()
            val name = detail.title.orEmpty()
            val id = detail.post_id?.toString().orEmpty()
            return "/%s/%s-%s".format(category, name, id)
        }

    /**
     * The block runs inside a job the view model launches, and receives the scope launchJob
     * provides. An id missing from the cache means the block never runs.
     */
    override fun getNewsDetails(id: String?, block: suspend (CoroutineScope, NewsDetail) -> Unit) {
        viewModel.dataSource.cachedDetails().let { map ->
            map[id]?.let { viewModel.launchJob { block(this, it) } }
        }
    }

    override fun sendComment(postId: String, msg: String) {
        viewModel.detailCallbacks.sendComment(postId, msg)
    }

    override fun loadArticle(detailId: String?) {
        // Shows a detail from the cache; no request is made here.
        viewModel.detailCallbacks.showCachedDetail(detailId)
    }

    override fun loadFilteredDetails(rootId: String?) {
        // A null root id skips the request.
        if (rootId == null) return

        viewModel.detailCallbacks.getNextArticle(rootId, filterId)
    }

    override fun loadCommentPage(targetId: String?) {
        // A null target id returns without refreshing the comments.
        viewModel.detailCallbacks.refreshComments(targetId ?: return)
    }

    override fun openUrl(url: String) {
        try {
            // Percent-decodes the URL as UTF-8 before opening it, so "%2F" becomes "/". Any
            // exception, such as a malformed escape, is printed and no page opens.
            val decodeUrl = URLDecoder.decode(url, "UTF-8")
            FirebaseCrashlytics.getInstance().setCustomKey("WebView URL", decodeUrl)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", decodeUrl)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
