/*
 * Shows one article per bindDetail call and keeps it as currentArticle, which both skips rebinding
 * an equal detail and lets late comment results for an earlier article be dropped. Header, tags
 * and ad are plain views; the body is HTML from buildHtml loaded into a web view inside the outer
 * ScrollView sl_view, so anchor jumps are measured with JavaScript and done by scrolling sl_view.
 * Comments arrive from a coroutine tied to the host lifecycle into postComments, and the handler a
 * "look more" tap uses then fills displayCommnets for CommentAdapter. As a lifecycle observer it
 * pauses and resumes the web view with the host.
 */
package com.tormevia.nmg.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DetailLayoutListener
import app.ui.DetailScrollListener
import app.ui.DetailTouchListener
import app.ui.GenericViewHolder
import app.ui.HideKeyboardListener
import app.ui.ImageJsBridge
import com.app.core.feature.detail.NewsDetailNavListener
import com.bumptech.glide.Glide
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.utils.AdManager
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.viewmodel.DetailViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import app.ui.NewsDetailClickListener

/**
 * One article page of NewsDetailActivity: title, time, category and tags (each opens its list), and
 * the content rendered as HTML in a NoScrollWebView, where a tapped image reaches ImageJsBridge,
 * then the article's comments: the first three, and three more per tap on "look more".
 * Before the article has arrived it shows a progress bar, or an error note once loading is over.
 * A member-exclusive post shows only its header and the members-only panel (ArticleExclusiveView).
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor", "ClickableViewAccessibility")
class NewsDetailView(context: Context, private val lifecycle: Lifecycle) : FrameLayout(context), LifecycleObserver {

    /**
     * Cleared whenever a new article is bound; set through setScrollToBottom.
     */
    @JvmField var isScrolledToBottom = false
    @JvmField var maxScrollRatio = 0f
    /**
     * True from the host's ON_RESUME until its ON_PAUSE.
     */
    @JvmField var isResumed = false
    /**
     * While true, a host resume leaves the web view paused.
     */
    var paused = false
    var playbackLocked = false
    /**
     * The last non-placeholder detail bound; compared with == (equals) to skip repeats.
     */
    var currentArticle: NewsDetail? = null
        private set

    /** All comments of the article; the first displayCommnets.size of them (to commnetOffset) show. */
    var postComments = ArrayList<CommentInfo>()
    var displayCommnets = ArrayList<CommentInfo>()
    var commnetOffset = 0
    val commentAdapter = CommentAdapter()

    private val viewCache = HashMap<Int, View?>()
    private val webView: NoScrollWebView
    /**
     * Kept after bind, so every onPageFinished, not just the first, scrolls to it.
     */
    private var anchor: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_news_detail, this, true)
        webView = findCachedView(R.id.wv_detail_content) as NoScrollWebView
        // Needed both for the image onclick handlers from buildHtml and for the script
        // scrollToAnchor evaluates.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(ImageJsBridge(), JS_BRIDGE)
        findCachedView(R.id.detail_root).viewTreeObserver.addOnGlobalLayoutListener(DetailLayoutListener(this))
        findCachedView(R.id.sl_view).viewTreeObserver.addOnScrollChangedListener(DetailScrollListener(this))
        findCachedView(R.id.sl_view).setOnTouchListener(HideKeyboardListener(this))
        findCachedView(R.id.el_comment).setOnTouchListener(DetailTouchListener(this))
        findCachedView(R.id.ll_detail_body).setOnClickListener(NewsDetailClickListener(2, this))
        findCachedView(R.id.rl_cover).setOnClickListener(NewsDetailClickListener(3, this))
        (findCachedView(R.id.rv_comments) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = commentAdapter
        }
        findCachedView(R.id.tv_look_more).setOnClickListener(NewsDetailClickListener(0, this))
        // If the host is already resumed, the lifecycle replays ON_RESUME to the new observer at
        // once, so onHostResume runs now.
        lifecycle.addObserver(this)
        // A host that opens in-article links gets them through the in-app link lookup of its
        // view model; the page's own anchors scroll the page.
        if (context is NewsDetailNavListener) webView.webViewClient = object : WebViewClient() {
            @Deprecated("the request form hands on to this one")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A link to a fragment of the article itself, for example base p/a and link
                // p/a#s2, scrolls to s2; with no article bound the prefix must be empty to match.
                val hash = url.indexOf('#')
                if (hash != -1 && url.substring(0, hash) == currentArticle?.url.orEmpty()) {
                    scrollToAnchor(url.substring(hash + 1))
                } else {
                    ViewModelProvider(context as ViewModelStoreOwner).get(DetailViewModel::class.java).openInAppLink(url)
                }
                // Returning true for every link means the web view never navigates away from the
                // article itself.
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // Runs after each load finishes, when the element positions the anchor script
                // reads exist.
                anchor?.let { scrollToAnchor(it) }
            }
        }
    }

    /**
     * getOrPut treats a stored null as absent, so a missing id is searched again, and !! then
     * throws NullPointerException.
     */
    fun findCachedView(id: Int): View = viewCache.getOrPut(id) { findViewById(id) }!!

    fun setScrollToBottom(scrolled: Boolean) {
        isScrolledToBottom = scrolled
    }

    fun getCurrentDetailId(): String = currentArticle?.id?.toString() ?: ""

    fun getCurrentDetailTitle(): String = currentArticle?.title ?: ""

    /**
     * A detail without a title is a placeholder still being fetched: it shows the progress bar
     * until isLoaded, then the error note.
     */
    fun bindDetail(detail: NewsDetail, isLoaded: Boolean) {
        val placeholder = detail.title == null
        val exclusive = !placeholder && detail.member_exclusive == 1
        // Visibility is set on every call, even for an equal detail, so a change of isLoaded alone
        // still shows. A placeholder not yet loaded shows only the progress bar, a loaded
        // placeholder only the error note, and an exclusive post only the members-only panel over
        // an invisible scroll view.
        findCachedView(R.id.pb_detail_page).visibility = if (placeholder && !isLoaded) View.VISIBLE else View.GONE
        findCachedView(R.id.tv_detail_error).visibility = if (placeholder && isLoaded) View.VISIBLE else View.GONE
        findCachedView(R.id.sl_view).visibility = if (placeholder || exclusive) View.INVISIBLE else View.VISIBLE
        findCachedView(R.id.article_exclusive).visibility = if (exclusive) View.VISIBLE else View.GONE
        if (placeholder || detail == currentArticle) return
        currentArticle = detail
        // Before the exclusive return, so members-only posts get the sticky banner too.
        bindAd(detail)
        if (exclusive) return bindExclusive(detail)
        isScrolledToBottom = false
        maxScrollRatio = 0f
        (findCachedView(R.id.tv_detail_title) as TextView).text = detail.title
        (findCachedView(R.id.tv_detail_time) as TextView).text = detail.published_time ?: ""
        val tagsView = findCachedView(R.id.ll_detail_tags) as LinearLayout
        // Drops the previous article's tags; categories are added first, then tags.
        tagsView.removeAllViews()
        detail.category?.forEach { addTag(tagsView, it.id, it.name, "category") }
        detail.tags?.forEach { addTag(tagsView, it.id, it.name, "tag") }
        // The article URL as base lets relative links resolve against it and gives in-page links
        // the prefix shouldOverrideUrlLoading compares.
        webView.loadDataWithBaseURL(detail.url, buildHtml(detail), "text/html", "utf-8", null)
        (findCachedView(R.id.sl_view) as ScrollView).scrollTo(0, 0)
        loadComments(detail)
    }

    private fun loadComments(detail: NewsDetail) {
        // Cleared before the request, so the old article's comments never show while new ones load
        // or after loading fails.
        postComments.clear()
        displayCommnets.clear()
        commnetOffset = 0
        commentAdapter.notifyDataSetChanged()
        val lookMore = findCachedView(R.id.tv_look_more)
        lookMore.visibility = View.GONE
        // lifecycle.coroutineScope runs on the main thread and is cancelled when the host is
        // destroyed, so the views can be touched after the request.
        lifecycle.coroutineScope.launch {
            val comments = try {
                RepositoryImp().getComments(detail.id.toString()).data
            } catch (e: Exception) {
                return@launch
            }
            // Another article was bound while this request ran; its comments must not land here.
            if (detail != currentArticle) return@launch
            postComments.addAll(comments)
            // The first three show as a tap on "look more" would show them; it hides when all show.
            lookMore.visibility = View.VISIBLE
            NewsDetailClickListener(0, this@NewsDetailView).onClick(lookMore)
        }
    }

    /**
     * As bindDetail; once the content has loaded the page scrolls to the element named anchor.
     */
    fun bind(detail: NewsDetail, errorShown: Boolean, anchor: String?, filterId: Int) {
        this.anchor = anchor
        bindDetail(detail, errorShown)
    }

    /**
     * The content sits in a web view that doesn't scroll itself: the page asks it where the
     * element with this id (or name) starts and scrolls the outer view there.
     */
    fun scrollToAnchor(anchor: String) {
        // quote yields a JavaScript string literal, for example a"b becomes "a\"b", so ids with
        // quotes still form valid script.
        val name = JSONObject.quote(anchor)
        // The script returns the element's top in page coordinates, or -1 when no element has that
        // id or name.
        webView.evaluateJavascript("(function(){var e=document.getElementById($name)||document.getElementsByName($name)[0];" +
                "return e?e.getBoundingClientRect().top+window.pageYOffset:-1})()") { value ->
            val top = value?.toFloatOrNull() ?: return@evaluateJavascript
            // Density turns the page's CSS pixels into screen pixels and webView.top adds the web
            // view's offset in its parent; for example top 120, density 2 and webView.top 300
            // scroll to 540.
            if (top >= 0) (findCachedView(R.id.sl_view) as ScrollView).scrollTo(0, webView.top + (top * resources.displayMetrics.density).toInt())
        }
    }

    /** The page's bottom-sticky banner, kept on the model, sized as Splash stored the "article" slot. */
    private fun bindAd(detail: NewsDetail) {
        val container = findCachedView(R.id.rl_ad_view) as RelativeLayout
        // Cleared first, so on failure below the container stays empty instead of showing the last
        // article's banner.
        container.removeAllViews()
        if (detail.publisherAdView == null) {
            // When stickyBanner gives null nothing is stored and the container stays empty; a
            // later bindAd for this detail tries again.
            detail.publisherAdView = AdManager.stickyBanner(context, NmgApplication.getInstance().preferences.adArticleDataJson,
                    context.getString(R.string.ad_unit_id_article_sticky))?.apply {
                val request = AdManager.adRequestBuilder()
                // Targets the ad by the first category's id under the key category.
                detail.category?.firstOrNull()?.let { request.addCustomTargeting("category", it.id.toString()) }
                loadAd(request.build())
            } ?: return
        } else {
            (detail.publisherAdView!!.parent as? ViewGroup)?.removeView(detail.publisherAdView)
        }
        container.addView(detail.publisherAdView)
    }

    private fun bindExclusive(detail: NewsDetail) {
        val view = findCachedView(R.id.article_exclusive) as ArticleExclusiveView
        view.titleView.text = detail.title
        view.timeView.text = detail.published_time ?: ""
        Glide.with(context).load(detail.cover).into(view.coverImage)
        // A null tag list shows as no tags.
        view.tagFlowLayout.setAdapter(object : TagAdapter<CategoryData>(detail.tags ?: emptyList()) {
            override fun getView(parent: TagFlowLayout, position: Int, t: CategoryData): View =
                (LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false) as TextView).apply { text = t.name }
        })
        view.tagFlowLayout.setOnTagClickListener { _, position, _ -> view.onTagClick(detail, position) }
        view.foldIcon.setOnClickListener { view.onFoldClick(view.tagsContainer.layoutParams as ViewGroup.MarginLayoutParams) }
        // Posted so the check runs after the tags just set have gone through layout.
        view.tagFlowLayout.post { view.showFoldIcon() }
        view.memberExclusiveView.setOnClickListener { view.onMemberExclusiveClick(detail) }
    }

    private fun addTag(parent: LinearLayout, id: Int, name: String, type: String) {
        val tag = LayoutInflater.from(context).inflate(R.layout.item_detail_tag, parent, false) as TextView
        tag.text = name
        // Passes type, category or tag, on to TagListActivity with the id and name.
        tag.setOnClickListener { TagListActivity.start(context, id, name, type) }
        parent.addView(tag)
    }

    /**
     * Items without properties are skipped; an image with a URL becomes a figure with an optional
     * caption, any other item with content is appended as markup unchanged, and the article's CSS
     * follows the rule capping image width.
     */
    private fun buildHtml(detail: NewsDetail): String {
        val body = StringBuilder()
        detail.content?.forEach { item ->
            val p = item.properties ?: return@forEach
            if (item.type == "image" && p.url != null) {
                // htmlEncode keeps the URL inside the quoted attribute; getAttribute reads it back
                // decoded and encodeURIComponent hands it to the bridge percent-encoded.
                val url = TextUtils.htmlEncode(p.url)
                body.append("<figure><img src=\"$url\" onclick=\"$JS_BRIDGE.onShowImage(encodeURIComponent(this.getAttribute('src')))\"/>")
                // Captions are escaped, so a & b shows as written rather than as markup.
                if (p.caption != null) body.append("<figcaption>${TextUtils.htmlEncode(p.caption)}</figcaption>")
                body.append("</figure>")
            } else if (p.content != null) {
                body.append(p.content)
            }
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>" +
                "<style>img{max-width:100%}${detail.css?.content ?: ""}</style></head><body>$body</body></html>"
    }

    inner class CommentAdapter : RecyclerView.Adapter<GenericViewHolder<View>>() {
        override fun getItemCount() = displayCommnets.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            GenericViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

        /**
         * Each row's root is a TextView showing nickname and message joined by a full-width colon.
         */
        override fun onBindViewHolder(holder: GenericViewHolder<View>, position: Int) {
            val comment = displayCommnets[position]
            (holder.itemView as TextView).text = "${comment.post_by.nickname}：${comment.message}"
        }
    }

    fun pauseReading() {
        webView.onPause()
    }

    fun release() {
        webView.destroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onHostResume() {
        isResumed = true
        if (!paused) webView.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onHostPause() {
        // A host pause always pauses the web view, whatever paused says.
        isResumed = false
        pauseReading()
    }

    companion object {
        /** Name under which the page's JavaScript reaches ImageJsBridge. */
        const val JS_BRIDGE = "nmgImage"
    }
}
