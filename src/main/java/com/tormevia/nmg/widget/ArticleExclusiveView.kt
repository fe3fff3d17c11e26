/*
 * Builds an article view for member-exclusive content: it inflates one layout, binds its cover,
 * title, time, tag and fold views, and offers click handlers for tags, the member-exclusive area
 * and the fold icon. Tag clicks open the tag list, and the member-exclusive click logs a tracking
 * event before opening the subscription screen. showFoldIcon and onFoldClick both act on the tag
 * area and fold icon. showFoldIcon needs the tag layout to be measured first, and onFoldClick uses
 * the folded flag to pick the next height.
 */
package com.tormevia.nmg.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.shared.core.util.NewsDetailSerializer
import app.util.ViewUtils
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.SubscriptionActivity
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.utils.TrackingManager
import com.zhy.view.flowlayout.TagFlowLayout

class ArticleExclusiveView: FrameLayout {
    /**
     * Every constructor binds these views by findViewById right after inflating the layout into
     * this view, so they are set once construction returns.
     */
    lateinit var contentFrame: FrameLayout
    lateinit var contentLayout: LinearLayout
    lateinit var memberExclusiveView: MemberExclusiveView
    lateinit var coverImage: ImageView
    lateinit var titleView: TextView
    lateinit var timeView: TextView
    lateinit var tagsContainer: RelativeLayout
    lateinit var foldIcon: ImageView
    lateinit var tagFlowLayout: TagFlowLayout
    /**
     * Starts true. onFoldClick reads it to pick the new height and then flips it, so true means
     * the next click expands the tags.
     */
    var folded: Boolean = true

    //三种构造函数，在此处统一初始化
    constructor(context: Context) : super(context) {
        ViewUtils.inflateInto(this, R.layout.layout_article_member_exclusive)
        contentFrame = findViewById(R.id.fl_content_view)
        contentLayout = findViewById(R.id.ll_content_view)
        memberExclusiveView = findViewById(R.id.member_exclusive)
        coverImage = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.tv_detail_title)
        timeView = findViewById(R.id.tv_time)
        tagsContainer = findViewById(R.id.rl_tags)
        foldIcon = findViewById(R.id.iv_fold)
        tagFlowLayout = findViewById(R.id.mflowlayout)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        ViewUtils.inflateInto(this, R.layout.layout_article_member_exclusive)
        contentFrame = findViewById(R.id.fl_content_view)
        contentLayout = findViewById(R.id.ll_content_view)
        memberExclusiveView = findViewById(R.id.member_exclusive)
        coverImage = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.tv_detail_title)
        timeView = findViewById(R.id.tv_time)
        tagsContainer = findViewById(R.id.rl_tags)
        foldIcon = findViewById(R.id.iv_fold)
        tagFlowLayout = findViewById(R.id.mflowlayout)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        ViewUtils.inflateInto(this, R.layout.layout_article_member_exclusive)
        contentFrame = findViewById(R.id.fl_content_view)
        contentLayout = findViewById(R.id.ll_content_view)
        memberExclusiveView = findViewById(R.id.member_exclusive)
        coverImage = findViewById(R.id.iv_cover)
        titleView = findViewById(R.id.tv_detail_title)
        timeView = findViewById(R.id.tv_time)
        tagsContainer = findViewById(R.id.rl_tags)
        foldIcon = findViewById(R.id.iv_fold)
        tagFlowLayout = findViewById(R.id.mflowlayout)
    }

    // Toggles the tag area between its full height and a 60dp collapsed height
    fun onFoldClick(params: ViewGroup.MarginLayoutParams) {
        // When folded, the tags expand to WRAP_CONTENT with the fold_up icon; otherwise they
        // shrink to 60dp, rounded to pixels, e.g. density 3 gives 3*60+0.5=180.5, so 180px.
        // Assigning params back makes the container lay out again.
        if (folded) {
            foldIcon.setImageResource(R.drawable.fold_up)
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            foldIcon.setImageResource(R.drawable.fold_down)
            params.height = (context.resources.displayMetrics.density * 60.0f + 0.5f).toInt()
        }
        tagsContainer.layoutParams = params
        folded = !folded
    }

    /**
     * position indexes detail.tags, so tags must be non-null and the position in range. Always
     * returns true.
     */
    fun onTagClick(detail: NewsDetail, position: Int): Boolean {
        TagListActivity.start(context, detail.tags!![position].id, detail.tags!![position].name, "tag")
        return true
    }

    fun onMemberExclusiveClick(detail: NewsDetail) {
        // Logged before login or the plans open, with the article's page-view URL attached.
        TrackingManager.instance.logEvent("member_exclusive_article", null, NewsDetailSerializer.toPageViewUrl(detail))
        // Login first when signed out, else the subscription plans.
        SubscriptionActivity.launch(context)
    }

    /**
     * Shows the fold icon only when the tags take more than 70dp.
     */
    fun showFoldIcon() {
        // 70dp converted to pixels with rounding, e.g. density 2 gives 140.5, so 140px. Before the
        // tag layout is measured, measuredHeight is 0, so the icon is hidden.
        val limit = (context.resources.displayMetrics.density * 70.0f + 0.5f).toInt()
        if (tagFlowLayout.measuredHeight > limit) {
            foldIcon.visibility = View.VISIBLE
        } else {
            foldIcon.visibility = View.GONE
        }
    }

}
