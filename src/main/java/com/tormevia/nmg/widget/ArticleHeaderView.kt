/*
 * Builds an article header with a cover, title, time, a category link and a tag list whose wrapper
 * can fold to one tag row. Each constructor inflates the layout, binds the child views, measures
 * one tag row and collapses the wrapper to that height. bindFoldState then creates a FoldState
 * shared with the NewsArticleVModel and shows the fold icon only when the measured tags are taller
 * than that height. onFoldClick flips the state, and refreshFoldState resizes the wrapper and
 * swaps the icon. Detaching from the window drops the view's reference to the state.
 */
package com.tormevia.nmg.widget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.ViewUtils
import com.blankj.utilcode.util.SizeUtils
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.WordPressCategory
import com.tormevia.nmg.model.vmodel.NewsArticleVModel
import com.tormevia.nmg.utils.TrackingManager
import com.zhy.view.flowlayout.TagFlowLayout

class ArticleHeaderView: FrameLayout {

    /**
     * bindFoldState creates an instance and stores it both on the NewsArticleVModel and on this
     * view. folded starts true, so a freshly bound header starts collapsed.
     */
    inner class FoldState {
        var folded = true
        var overflows = false
    }

    lateinit var  coverImage: ImageView
    lateinit var  titleView: TextView
    lateinit var  timeView: TextView
    lateinit var  categoryView: RelativeLayout
    lateinit var  categoryText: TextView
    lateinit var  tagsContainer: RelativeLayout
    lateinit var  foldIcon: ImageView
    lateinit var  tagFlowLayout: TagFlowLayout
    lateinit var  flowWrapper: FrameLayout

    /**
     * Null until bindFoldState runs, and null again after detaching; while it is null, onFoldClick
     * and refreshFoldState return without doing anything.
     */
    var foldState: FoldState? = null
    /**
     * Pixel height of one tag row plus spacing, set by measureTagHeight in every constructor.
     */
    var collapsedHeight = 0

    /**
     * Logs a click event with the category's name and id, then opens TagListActivity with the
     * category's id, name and website, and type "type_wp_cat".
     */
    fun onCategoryClick(cat: WordPressCategory, pageViewURL: String) {
        val id = cat.id
        val name = cat.name
        val bundle = Bundle()
        bundle.putString("item_type", "theme_item")
        bundle.putString("item_name", name)
        bundle.putString("item_id", id.toString())
        TrackingManager.instance.logEvent("click", bundle, pageViewURL)
        val intent = Intent(context, TagListActivity::class.java)
        intent.putExtra("tag_id", cat.id)
        intent.putExtra("tag_name", cat.name)
        intent.putExtra("website", cat.website)
        intent.putExtra("type", "type_wp_cat")
        context.startActivity(intent)
    }

    fun onFoldClick(pageViewURL: String) {
        val state = foldState ?: return
        // Checked before the flip, so the expand event is logged only when going from folded to
        // expanded, never when collapsing.
        if (state.folded) {
            TrackingManager.instance.logEvent("article_detail_tag_expand_btn_click", null, pageViewURL)
        }
        state.folded = !state.folded
        refreshFoldState()
    }

    /**
     * position indexes detail.tags, so tags must be non-null and the position in range. Always
     * returns true.
     */
    fun onTagClick(detail: NewsDetail, position: Int): Boolean {
        TagListActivity.start(context, detail.tags!![position].id, detail.tags!![position].name, "tag")
        return true
    }

    // Height of one tag row plus 4dp spacing
    fun measureTagHeight(): Int {
        // The tag item is inflated with no parent and measured with UNSPECIFIED, so measuredHeight
        // is its natural height. For example, 30px plus 4dp at density 2 (8px) gives 38.
        val dummy = LayoutInflater.from(context).inflate(R.layout.item_tag, null)
        dummy.measure(
            android.view.View.MeasureSpec.UNSPECIFIED,
            android.view.View.MeasureSpec.UNSPECIFIED
        )
        return dummy.measuredHeight + SizeUtils.dp2px(4.0f)
    }

    fun applyCollapsedHeight() {
        // The cast requires the wrapper's layout params to be MarginLayoutParams. Assigning them
        // back triggers a new layout at the collapsed height.
        val params = flowWrapper.layoutParams as android.view.ViewGroup.MarginLayoutParams
        params.height = collapsedHeight
        flowWrapper.layoutParams = params
    }

    fun refreshFoldState() {
        val state = foldState ?: return
        // Folded shows fold_down and the collapsed height. Expanded shows fold_up and lets the
        // wrapper grow to its content.
        if (state.folded) {
            foldIcon.setImageResource(R.drawable.fold_down)
            applyCollapsedHeight()
        } else {
            foldIcon.setImageResource(R.drawable.fold_up)
            val params = flowWrapper.layoutParams as android.view.ViewGroup.MarginLayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            flowWrapper.layoutParams = params
        }
    }

    override fun onDetachedFromWindow() {
        // After this, fold clicks do nothing until bindFoldState runs again, and that call creates
        // a new state starting folded.
        foldState = null
        super.onDetachedFromWindow()
    }

    constructor(context: Context) : super(context) {
        ViewUtils.inflateInto(this, R.layout.layout_article_content_header)
        coverImage = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.tv_detail_title)
        timeView = findViewById(R.id.tv_time)
        categoryView = findViewById(R.id.wp_cat_view)
        categoryText = findViewById(R.id.tv_wp_cat)
        tagsContainer = findViewById(R.id.rl_tags)
        foldIcon = findViewById(R.id.iv_fold)
        tagFlowLayout = findViewById(R.id.mflowlayout)
        flowWrapper = findViewById(R.id.flowlayoutWrapper)
        // The wrapper is collapsed here, before any binding, so a header starts at one row even if
        // bindFoldState has not run yet.
        collapsedHeight = measureTagHeight()
        applyCollapsedHeight()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ViewUtils.inflateInto(this, R.layout.layout_article_content_header)
        coverImage = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.tv_detail_title)
        timeView = findViewById(R.id.tv_time)
        categoryView = findViewById(R.id.wp_cat_view)
        categoryText = findViewById(R.id.tv_wp_cat)
        tagsContainer = findViewById(R.id.rl_tags)
        foldIcon = findViewById(R.id.iv_fold)
        tagFlowLayout = findViewById(R.id.mflowlayout)
        flowWrapper = findViewById(R.id.flowlayoutWrapper)
        collapsedHeight = measureTagHeight()
        applyCollapsedHeight()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        ViewUtils.inflateInto(this, R.layout.layout_article_content_header)
        coverImage = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.tv_detail_title)
        timeView = findViewById(R.id.tv_time)
        categoryView = findViewById(R.id.wp_cat_view)
        categoryText = findViewById(R.id.tv_wp_cat)
        tagsContainer = findViewById(R.id.rl_tags)
        foldIcon = findViewById(R.id.iv_fold)
        tagFlowLayout = findViewById(R.id.mflowlayout)
        flowWrapper = findViewById(R.id.flowlayoutWrapper)
        collapsedHeight = measureTagHeight()
        applyCollapsedHeight()
    }
}

/**
 * The fold-state step of binding a header, run once its tags are laid out.
 */
fun bindFoldState(vmodel: NewsArticleVModel, headerView: ArticleHeaderView) {
    // Each call makes a new state, so any earlier expanded state is replaced by folded.
    vmodel.headerFoldState = headerView.FoldState()
    headerView.foldState = vmodel.headerFoldState
    // Compares the measured tag height with collapsedHeight. For example, two rows measuring 76px
    // against a 38px collapsed height overflow, so the icon shows; a single 30px row does not, so
    // the icon is hidden.
    if (headerView.tagFlowLayout.measuredHeight > headerView.collapsedHeight) {
        headerView.foldState?.overflows = true
        headerView.foldIcon.visibility = android.view.View.VISIBLE
    } else {
        headerView.foldIcon.visibility = android.view.View.GONE
        headerView.foldState?.overflows = false
    }
    // The new state is folded, so this applies the collapsed height and the fold_down icon.
    headerView.refreshFoldState()
}
