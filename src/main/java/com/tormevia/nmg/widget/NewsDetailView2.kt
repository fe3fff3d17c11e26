/*
 * Shows an article reader as a RecyclerView whose ArticleContentAdapter is built by bindView from
 * a NewsDetail; applyNextArticle appends later articles and applyComment fills their comment rows.
 * When scrolling settles, the host listener is asked for the next article near the end of the
 * list, or for the article at the visible row otherwise. Reaching the first customType 1 row of
 * the current article requests its comment page once until anchorReported is cleared. Per-article
 * visibility flags turn scrolling into depth milestones for TrackingManager. Sending a comment
 * needs a token and a network, and sendingComments blocks repeats until onCommentSent runs.
 */
package com.tormevia.nmg.widget

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dreamtobe.kpswitch.widget.KPSwitchRootFrameLayout

import com.garrobex.mobile.sdk.player.view.PlayerView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.R
import com.tormevia.nmg.activity.ImageGalleryActivity
import com.tormevia.nmg.activity.LoginActivity
import com.tormevia.nmg.adapter.ArticleContentAdapter
import com.tormevia.nmg.model.AdData
import com.tormevia.nmg.model.Content
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.categoryId
import com.tormevia.nmg.model.imageCaption
import com.tormevia.nmg.model.imageList
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.vmodel.NewsArticleVModel
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.AdManager
import com.tormevia.nmg.utils.TrackingManager
import com.tormevia.nmg.view.currentVisibleItem
import com.tormevia.nmg.view.findTopNews
import com.tormevia.nmg.view.listener.NewsDetailViewListener
import com.tormevia.nmg.viewmodel.DetailViewModel2

import app.prefs.AppPreferences
import app.shared.core.util.NewsDetailSerializer
import app.ui.HideKeyboardListener
import app.util.ViewUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the adapter's action listener only when bindView passes this to ArticleContentAdapter;
 * the exclusive-header adapter gets null, so no clicks come back from it.
 */
class NewsDetailView2(val mContext: Context, attrs: AttributeSet?) : FrameLayout(mContext, attrs),
    ViewTreeObserver.OnScrollChangedListener, ArticleContentAdapter.ContentActionListener {

    /**
     * Built on first use and null only when context is null; bindView reads the stored ad JSON
     * from it.
     */
    private val preferences: AppPreferences? by lazy {
        context?.let { AppPreferences(it) }
    }

    fun getContentAdapter(): ArticleContentAdapter? = recyclerView.adapter as? ArticleContentAdapter
    /**
     * The newsId of the row the adapter reports as currently visible, or null when there is no
     * adapter, no such row, or that row has no newsId.
     */
    val currentNewsDetailId: String?
        get() {
            getContentAdapter()?.let {
                it.currentVisibleItem(recyclerView)?.newsId
            }?.let {
                return it
            }
            return null
        }

    /**
     * Scoped to the host activity, so it is shared with anything else in that activity; the cast
     * fails at construction if the context is not a FragmentActivity.
     */
    private lateinit var viewModel: DetailViewModel2.ViewModel
    /**
     * When true, bindView rebuilds even for the same article id and builds a header-only list,
     * then sets this back to false; dispatchTouchEvent also passes events straight through while
     * it is set.
     */
    var exclusive: Boolean = false
    var newsDetail: NewsDetail? = null
    var currentTitleName: String? = ""
    var universal_url: String? = ""
    /**
     * Emptied on every full bind in bindView.
     */
    var positions : HashMap<Int, Int> = hashMapOf()
    /**
     * Set when a comment is handed to the listener and cleared by onCommentSent; while it is true,
     * further taps on send are ignored.
     */
    var sendingComments : Boolean = false

    lateinit var recyclerView: RecyclerView
    var screenWidth: Int = 0

    init {
        val api = RetrofitClient.reqApi
        val prefs: AppPreferences = NmgApplication.getInstance().preferences
        // Inflates the layout into this view first, because every findViewById below depends on
        // it.
        ViewUtils.inflateInto(this, com.sundaymore.mobileapp.R.layout.fragment_detail2)
        recyclerView = findViewById<View>(com.sundaymore.mobileapp.R.id.contentRv) as RecyclerView
        recyclerView.apply { // this: RecyclerView
            // The scroll listener below casts this manager to LinearLayoutManager, so it must stay
            // one.
            layoutManager = SmoothScrollLayoutManager(context)
        }
        viewModel = ViewModelProviders.of((context as FragmentActivity)).get(DetailViewModel2.ViewModel::class.java)

        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        screenWidth = wm.defaultDisplay.width;
        // Retry only swaps the banner for the spinner and posts a refresh event; the reload itself
        // happens in whoever subscribes to it.
        findViewById<CustomButton>(R.id.btn_retry).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_loading).visibility = View.VISIBLE
            EventBus.getDefault().post(NmgMessageEvent.refreshDetailData())
        }
        // A tap on the list hides the keyboard and drops focus, then makes the box focusable again
        // so the next tap can edit it.
        recyclerView.setOnClickListener {
            val commentBox = findViewById<EditText>(R.id.el_comment)
            clearComment()
            commentBox.isFocusable = true
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // For each article id: one seen-flag per row of that article, and the highest depth
            // milestone already reported. It lives as long as this listener.
            private val depthByNewsId = mutableMapOf<String, Pair<MutableList<Boolean>, Int>>()
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Loading and bottom checks run only when a scroll settles, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val adapter = getContentAdapter() ?: return
                    if (adapter.itemCount == 0) { return }
                    val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Triggers within five rows of the end: with 40 items the threshold is 35, so
                    // a last visible position of 35 or more triggers.
                    if (lastVisibleItemPosition >= (recyclerView.adapter?.itemCount ?: -1) - 5) {
                        // 最後アイテム: the article after the last one in the list (its header row)
                        adapter.data.lastOrNull { it.customType == 11 }?.let {
                            _listener?.loadFilteredDetails(it.newsId)
                            // Cleared so that the comment page of the article reached next can be
                            // requested.
                            anchorReported = false
                        }
                    } else {
                        // Otherwise the detail of the visible row is fetched, and newsDetail is
                        // replaced only when its id differs, so the bottom check and depth
                        // tracking follow the article on screen.
                        adapter.currentVisibleItem(recyclerView)?.let {
                            _listener?.getNewsDetails(it.newsId) { _, detail ->
                                if (detail.id != newsDetail?.id) {
                                    newsDetail = detail
                                }
                            }
                            _listener?.loadArticle(it.newsId)
                        }
                    }

                    val lastCompleteVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

                    adapter.findTopNews()
                    // The bottom is reported at most once until anchorReported is cleared again.
                    if (!anchorReported) {
                        newsDetail?.let { _newsDetail ->

                            val _contentAdapter = getContentAdapter()
                            // null when the adapter or its data is missing, -1 when the article has
                            // no customType 1 item
                            val bottomOfNewsPosition = _contentAdapter?.data?.indexOfFirst { value ->
                                value.newsId == _newsDetail.id?.toString() && value.customType == 1
                            }
                            // The bottom counts as reached when the row is fully shown: a
                            // customType 1 row at 12 with the last fully visible row at 14 reports
                            // it, while a missing row (-1) never does.
                            if (bottomOfNewsPosition != null && bottomOfNewsPosition >= 0 && lastCompleteVisibleItemPosition >= bottomOfNewsPosition) {
                                anchorReported = true
                                _listener?.loadCommentPage(_newsDetail.id?.toString())
                            }

                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Nothing is tracked before an article has been bound.
                val newsDetail = newsDetail ?: return
                val adapter = this@NewsDetailView2.recyclerView.adapter as ArticleContentAdapter
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
                
                // Group items by newsId
                val articleItems = adapter.data.groupBy { it.newsId }
                
                articleItems.forEach { (newsId, items) ->
                    if (newsId == null) return@forEach
                    // Get or initialize tracking for this article
                    val articleTracking = depthByNewsId.getOrPut(newsId) { Pair(mutableListOf(), 0) }
                    
                    // Reset visibility tracking if data changed
                    if (articleTracking.first.size != items.size) {
                        articleTracking.first.clear()
                        articleTracking.first.addAll(items.map { false })
                    }
                    
                    // Mark visible items
                    val firstItemInArticle = adapter.data.indexOfFirst { it.newsId == newsId }
                    // The layout manager returns -1 when there is no such row, for example when no
                    // row is fully visible, so the marking loop is skipped then.
                    if (firstVisible <= lastVisible) {
                        for (i in firstVisible..lastVisible) {
                            if(i < firstItemInArticle) {
                                continue
                            }
                            val index = i - firstItemInArticle
                            if (index < articleTracking.first.size) {
                                articleTracking.first[index] = true
                            }
                        }
                    }
                    
                    // Calculate depth for this article
                    val visibleCount = articleTracking.first.count { it }
                    // Seen rows out of all rows, as a percentage, rounded down to a milestone: 6
                    // of 20 rows gives 30%, which becomes 25.
                    val percentage = (visibleCount.toFloat() / articleTracking.first.size * 100)
                    val depth = when {
                        percentage >= 100 -> 100
                        percentage >= 75 -> 75
                        percentage >= 50 -> 50
                        percentage >= 25 -> 25
                        else -> 0
                    }
                    
                    // Track only if depth increased beyond last reported milestone
                    if (depth > 0 && depth > articleTracking.second) {
                        // Pair.copy is shallow, so the entry keeps the same flag list and only the
                        // milestone changes.
                        depthByNewsId[newsId] = articleTracking.copy(second = depth)
                        
                        // Track this specific article's depth
                        val currentArticle = adapter.data.find { it.newsId == newsId }
                        if(currentArticle != null) {
                            // Track article depth for this specific article
                            TrackingManager.instance.trackArticleDepth(
                                depth,
                                newsId,
                                currentArticle.title ?: "",
                                currentArticle.pageViewURL,
                                depthByNewsId.keys.minus(newsId)
                            )
                        }
                    }
                }
            }
        })
        findViewById<RelativeLayout>(R.id.rl_cover).setOnTouchListener(HideKeyboardListener(this))
        // Tapping the cover that shows while the keyboard is open dismisses the keyboard the same
        // way a tap on the list does.
        findViewById<RelativeLayout>(R.id.rl_cover).setOnClickListener {
            val commentBox = findViewById<EditText>(R.id.el_comment)
            clearComment()
            commentBox.isFocusable = true
        }
        // On finger up without an access token, this opens LoginActivity and consumes the event so
        // the box does not start editing; otherwise it returns false and the EditText handles the
        // touch as usual.
        findViewById<EditText>(R.id.el_comment).setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                val token: CharSequence? = NmgApplication.getInstance().preferences.accessToken
                if (token == null || token.isEmpty()) {
                    context.startActivity(Intent(context, LoginActivity::class.java))
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }
        // The send icon starts visible only for a logged-in user; the LoginSuccess event shows it
        // later otherwise.
        val token: CharSequence? = NmgApplication.getInstance().preferences.accessToken
        if (token != null && token.isNotEmpty()) {
            findViewById<ImageView>(R.id.iv_send).visibility = VISIBLE
        }

        findViewById<ImageView>(R.id.iv_send).setOnClickListener {

            // 检查网络状态
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni: NetworkInfo? = cm.getActiveNetworkInfo()
            if (ni == null || !ni.isAvailable()){
                Toast.makeText(context, "尚未連接網絡，無法發表評論", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val editText = findViewById<EditText>(R.id.el_comment)

            // The text is trimmed, so input made only of whitespace counts as empty.
            val content = editText.text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(context, "留言不能為空", Toast.LENGTH_LONG).show()
            } else if (!sendingComments) {
                sendingComments = true
                newsDetail?.let {
                    _listener?.sendComment(it.id.toString(), content)
                }
            }
        }
        findViewById<KPSwitchRootFrameLayout>(R.id.detail_root).viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect();
            //判断当前窗口的可视状态
            val softHeight = (context.resources.displayMetrics.density * 100.0f + 0.5f).toInt()
            findViewById<KPSwitchRootFrameLayout>(R.id.detail_root).getWindowVisibleDisplayFrame(r);
            //窗口可视区域大小soft_bottom<soft_height即为键盘弹出，如果键盘悬浮，该值会包含超出部分值
            if (context.resources.displayMetrics.heightPixels - r.bottom > softHeight) {
                //当键盘调起的时候 处理界面
                findViewById<RelativeLayout>(R.id.rl_ad_view).visibility = GONE
                findViewById<RelativeLayout>(R.id.rl_cover).visibility = VISIBLE
            } else {
                //当键盘关闭的时候 处理界面
                findViewById<RelativeLayout>(R.id.rl_ad_view).visibility = VISIBLE
                findViewById<RelativeLayout>(R.id.rl_cover).visibility = GONE
            }
        }
        // The comment input stays hidden until applyComment fills a comment row.
        findViewById<RelativeLayout>(R.id.rl_input_comment).visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering only while attached pairs with the unregister in onDetachedFromWindow, so
        // EventBus never holds a detached view.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread after a login, so the send icon can appear without recreating
     * the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.LoginSuccess) {
        findViewById<ImageView>(R.id.iv_send).visibility = VISIBLE
    }

    fun setLoaded(loaded: Boolean) {
    }

    var _listener: NewsDetailViewListener? = null
    private var lastTouchY: Float = 0.toFloat()

    /**
     * Records the last y of each move, and always returns whatever the superclass dispatch
     * returns.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if(exclusive) {
            return super.dispatchTouchEvent(ev)
        }
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.y

        } else if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            if (ev.y < lastTouchY) {

            } else if (ev.y == lastTouchY) {

            } else {
            }
            lastTouchY = ev.y
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollChanged() {
        val recyclerViews = recyclerView

        val realScrolled = recyclerViews.computeVerticalScrollOffset()
    }

    /**
     * With onlyContent true, this only shows the no-network banner. Otherwise it checks the
     * network and the title, skips a rebind of the same article, sets up the sticky ad, and then
     * installs a new adapter.
     */
    fun bindView(
        newsDetail: NewsDetail,
        onlyContent: Boolean? = null,
        anchor: String? = null
    ) {
        // Resets the anchor click tracking for the new article; pageUrl, the serialized detail, is
        // the page argument of the tracking events.
        lastAnchor = null
        pageUrl = NewsDetailSerializer.serialize(newsDetail)
        if(onlyContent != true) {
            //检查网络状态
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni: NetworkInfo? = cm.getActiveNetworkInfo()
            if (ni == null || !ni.isAvailable()){
                findViewById<ProgressBar>(R.id.progress_loading).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.VISIBLE
                return
            }
            // Without a title, only the spinner is hidden and the previous content stays.
            if (newsDetail.title == null) {
                findViewById<ProgressBar>(R.id.progress_loading).visibility = View.GONE
                return
            }
            findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.GONE
            // Binding the same article again returns early, so the current adapter and scroll
            // position are kept unless exclusive forces a rebuild.
            if(this@NewsDetailView2.newsDetail?.id == newsDetail.id && !exclusive) { return }
            // The flag is read before it is cleared, so exactly this one bind uses the header-only
            // path.
            val exclusiveHeader = exclusive
            exclusive = false
            positions.clear()
            this@NewsDetailView2.newsDetail = newsDetail
            // Attaches the article id to any later crash report.
            FirebaseCrashlytics.getInstance().setCustomKey("Article Detail ID", newsDetail.id.toString())
            newsDetail.category?.apply {
                if (this.isNotEmpty()) {
                    currentTitleName = this.first().name
                }
            }
            universal_url = newsDetail.universal_url
            findViewById<ProgressBar>(R.id.progress_loading).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.GONE


            recyclerView.viewTreeObserver?.removeOnScrollChangedListener(this)
            findViewById<PlayerView>(R.id.videoPlayerView).visibility = View.GONE
            findViewById<ImageButton>(R.id.videoCloseBtn).visibility = View.GONE

            // The ad view is cached on the NewsDetail. It is created only when the stored ad JSON
            // is non-empty, is sized from that JSON, and is targeted by the first category id and
            // the comma-joined tag names (tags "a" and "b" give "a,b"). Without JSON, the ad
            // container is left as it was.
            if (newsDetail.publisherAdView == null) {
                preferences?.adArticleDataJson?.takeIf { it.isNotEmpty() }?.also {
                    val type = object : TypeToken<AdData>() {}.type
                    val data: AdData = Gson().fromJson(it, type)
                    newsDetail.publisherAdView = AdManagerAdView(mContext)
                    newsDetail.publisherAdView?.apply {
                        this@apply.setAdSizes(AdSize(data.width, data.height));
                        this@apply.adUnitId = this@NewsDetailView2.context.getString(com.sundaymore.mobileapp.R.string.ad_unit_id_article_sticky)
                        this@NewsDetailView2.findViewById<RelativeLayout>(R.id.rl_ad_view).removeAllViews()
                        this@NewsDetailView2.findViewById<RelativeLayout>(R.id.rl_ad_view).addView(this)
                    }
                    // Create a new ad request and build it.
                    val categoryInt = newsDetail.category?.firstOrNull()?.id
                    val request: AdManagerAdRequest = AdManager.adRequestBuilder().addCustomTargeting("category", categoryInt.toString()).apply {
                        addCustomTargeting("tags", newsDetail.tags.orEmpty().joinToString(",") { it.name })
                    }.build()
                    newsDetail.publisherAdView?.loadAd(request)
                }
            } else {
                (newsDetail.publisherAdView?.parent as? ViewGroup)?.removeView(newsDetail.publisherAdView)
                findViewById<RelativeLayout>(R.id.rl_ad_view).removeAllViews()
                findViewById<RelativeLayout>(R.id.rl_ad_view).addView(newsDetail.publisherAdView)
            }
            // The scroll waits 300 ms and then one more frame, so the adapter set below has laid
            // out its rows; with no anchor, the list returns to the top.
            ViewUtils.postOnMainThreadDelayed(this, 300L) {
                recyclerView.post {
                    if (!TextUtils.isEmpty(anchor)) {
                        scrollToAnchor(anchor!!, newsDetail.id.toString())
                    } else {
                        recyclerView.scrollTo(0, 0)
                    }
                }
            }
            // The host's lifecycle goes to the adapter; the !! below throws if the listener or its
            // lifecycle is null.
            lifecycle = _listener?.hostLifecycle
            val nvmList = mutableListOf<NewsArticleVModel>()
            // The exclusive path shows the header row alone and does not build the rest of the
            // list.
            if (exclusiveHeader) {
                nvmList.add(NewsArticleVModel.generateVModelExclusiveHeader(newsDetail))
                recyclerView.adapter = ArticleContentAdapter(newsDetail, lifecycle!!, null).also {
                    it.setList(nvmList)
                }
                return
            }

            // Row order is header, content rows (the first one flagged), a footer only when source
            // is non-empty, an empty comment row that applyComment fills later, and the ad-more
            // row.
            nvmList.add(NewsArticleVModel.generateVModelHeader(newsDetail))
            nvmList.addAll(newsDetail.content?.mapIndexed { index, content ->
                NewsArticleVModel.generateVModel(newsDetail, content, index == 0)
            } ?: emptyList())

            if (newsDetail.source?.isEmpty() == false) {
                nvmList.add(NewsArticleVModel.generateArticleFooter(newsDetail))
            }
            nvmList.add(NewsArticleVModel.generateVModelComment(newsDetail, listOf()))
            nvmList.add(NewsArticleVModel.generateVModelAdMore(newsDetail))

            recyclerView.adapter = ArticleContentAdapter(newsDetail, lifecycle!!, this@NewsDetailView2).also {
                it.setList(nvmList)
            }
        } else {
            findViewById<ProgressBar>(R.id.progress_loading).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_no_net).visibility = View.VISIBLE
        }

    }

    /**
     * "top" scrolls to position 0 when there are rows; any other anchor scrolls to the first
     * Content row of that article whose anchor property matches, and nothing happens when no row
     * matches.
     */
    fun scrollToAnchor(anchor: String?, newsId: String?) {
        if (TextUtils.isEmpty(anchor)) {
            return
        }
        getContentAdapter()?.apply {
            if(anchor == "top" && this.data.isNotEmpty()) {
                this@NewsDetailView2.recyclerView.smoothScrollToPosition(0)
            } else {
                val position = data.indexOfFirst {
                    val content = it.payload as? Content
                    content != null && it.newsId == newsId && content?.properties?.anchor == anchor
                }
                if (position >= 0 && position < data.size) {
                    this@NewsDetailView2.recyclerView.smoothScrollToPosition(position)
                }
            }
        }
    }

    /**
     * Posted so it runs after the current event. Only an anchor different from the last one is
     * tracked, so repeated clicks on the same anchor log once until bindView resets lastAnchor.
     */
    override fun onAnchorClick(anchor: String?, newsId: String, content: String?) {
        this.post {
            if (!TextUtils.isEmpty(anchor)) {
                if(anchor != lastAnchor) {
                   TrackingManager.instance.trackEvent("anchor_point_article", null, pageUrl)
                   lastAnchor = anchor
                }
                scrollToAnchor(anchor!!, newsId)
            }
        }

    }

    private var lifecycle: Lifecycle? = null
    private var anchorReported: Boolean = false
    private var lastAnchor: String? = null
    private var pageUrl: String? = null

    /**
     * Scrolls to the last customType 11 row, telling the listener first, and does nothing when
     * there is no such row.
     */
    override fun onJumpToSection() {
        getContentAdapter()?.apply {
            val position = data.indexOfLast {
                it.customType == 11
            }
            if (position >= 0) {
                _listener?.onScrollFirstScreen()
                this@NewsDetailView2.recyclerView.smoothScrollToPosition(position)
            }
        }
    }

    /**
     * The detail is fetched through the listener before the gallery opens at the tapped image's
     * URL, or at "" when it has none.
     */
    override fun onAlbumClick(current: Content, newsId: String) {
        _listener?.getNewsDetails(newsId) { _, detail ->
            ImageGalleryActivity.start(
                context, current.properties?.url ?: "", detail.categoryId, detail.imageList, detail.imageCaption
            )
        }
    }

    override fun onLinkClick(url: String, newsId: String): Boolean {
        // An in-page anchor (a URL starting with '#') is handled here and consumed. substring(1)
        // drops the '#', so "#intro" scrolls to "intro". A bare "#" only returns true.
        if (url.startsWith("#")) {
            if (url.length > 1) {
                TrackingManager.instance.trackEvent("anchor_point_article", null, pageUrl)
                val anchor = url.substring(1)
                scrollToAnchor(anchor, newsId)
            }
            return true // 自己处理
        }
        // Other links go to the view model only when a token exists; in both cases the link is
        // reported as handled.
        val token: String? = RetrofitClient.token
        if (token != null) {
            viewModel.getInAppLink(url, token)
        }
        return true
    }

    /**
     * The work runs on the Main dispatcher, so it can be called from any thread. It re-enables
     * sending, empties the box and scrolls to the comment row of the article with id postId.
     */
    fun onCommentSent(postId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            sendingComments = false
            findViewById<EditText>(R.id.el_comment).setText("")
            scrollToComment(postId)
        }
    }

    /**
     * Appends the rows of the next article (indicator, header, content, comments) below the ones shown;
     * an article already in the list is not added again.
     */
    fun applyNextArticle(detail: NewsDetail) {
        // The rows differ from bindView's: an indicator row comes first, and there is no footer
        // and no ad-more row.
        val adapter = getContentAdapter() ?: return
        if (adapter.data.any { it.newsId == detail.id.toString() }) return
        val rows = mutableListOf(NewsArticleVModel.generateVModelIndicator(detail), NewsArticleVModel.generateVModelHeader(detail))
        rows.addAll(detail.content?.mapIndexed { index, content -> NewsArticleVModel.generateVModel(detail, content, index == 0) } ?: emptyList())
        rows.add(NewsArticleVModel.generateVModelComment(detail, listOf()))
        adapter.addData(rows)
    }

    /**
     * Puts an article's comments (article id, comments) into its comment row and opens the comment box.
     */
    fun applyComment(pair: Pair<String, List<CommentInfo>>) {
        val adapter = getContentAdapter() ?: return
        // The comment row is the article's customType 15 row; if it is missing, the comments are
        // dropped and the input stays hidden.
        val index = adapter.data.indexOfFirst { it.newsId == pair.first && it.customType == 15 }
        if (index < 0) return
        // The payload is replaced in place, and the change is announced for that one row so only
        // it is redrawn.
        adapter.data[index].payload = pair.second
        adapter.notifyItemChanged(index)
        findViewById<RelativeLayout>(R.id.rl_input_comment).visibility = View.VISIBLE
    }

    private fun clearComment() {
        val commentBox = findViewById<EditText>(R.id.el_comment)

        val inputManager : InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden with the box's window token before focus is dropped.
        inputManager.hideSoftInputFromWindow(commentBox.getWindowToken(), 0);
        commentBox.clearFocus()
    }

    private fun scrollToComment(newsId: String?) {
        getContentAdapter()?.let {
            // Searches backwards for the article's last comment row; after previous() returns an
            // element, nextIndex() is that element's index, so a match at 27 in a list of 30 gives
            // 27.
            val index = it.data.listIterator(it.data.size).run {
                while(hasPrevious()) {
                    val nvm = previous()
                    if(nvm.newsId == newsId && nvm.customType == 15) {
                        return@run nextIndex()
                    }
                }
                return@run -1
            }

            if(index > -1) {
                // The scroll waits 100 ms before it starts.
                recyclerView.postDelayed({ recyclerView.smoothScrollToPosition(index) }, 100)
            }
        }
    }
}
