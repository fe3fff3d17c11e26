/*
 * Renders each NewsArticleVModel as a plain ImageView (type 4) or a plain TextView (every other
 * type), both built in code. BaseQuickAdapter's layout id 0 is not used for inflation here,
 * because onCreateDefViewHolder makes the views itself. convert picks the text by customType, and
 * html blocks go through linked so their links reach ContentActionListener. Comment rows keep
 * their expanded count on the item itself.
 */
package com.tormevia.nmg.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide as GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.Content
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.vmodel.NewsArticleVModel

/**
 * The rows of NewsDetailView2: for each article its header (11), content blocks (text/html/embed/table as text,
 * 4 image), comments (15; a tap shows three more) and the indicator (13) that starts the next article. Rows of
 * other cell types show nothing here.
 */
class ArticleContentAdapter(val detail: NewsDetail, val lifecycle: Lifecycle, private val listener: ContentActionListener?) :
    BaseQuickAdapter<NewsArticleVModel, BaseViewHolder>(0) {

    interface ContentActionListener {
        fun onAnchorClick(anchor: String?, newsId: String, content: String?)
        fun onJumpToSection()
        fun onAlbumClick(current: Content, newsId: String)
        fun onLinkClick(url: String, newsId: String): Boolean
    }

    /**
     * Only two view types exist: 4 for images and 8 for all text rows, so text rows of every
     * customType share holders.
     */
    override fun getDefItemViewType(position: Int) = if (data[position].customType == 4) 4 else 8

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = if (viewType == 4) ImageView(parent.context).apply { adjustViewBounds = true } else TextView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        view.setPadding(32, 16, 32, 16)
        return BaseViewHolder(view)
    }

    override fun convert(holder: BaseViewHolder, item: NewsArticleVModel) {
        // A missing newsId reaches the listener callbacks as an empty string.
        val newsId = item.newsId ?: ""
        val content = item.payload as? Content
        if (item.customType == 4) {
            val image = holder.itemView as ImageView
            GlideApp.with(image).load(content?.properties?.url).into(image)
            // A tap reports the image's Content; a row whose payload is not a Content does nothing
            // when tapped.
            image.setOnClickListener { content?.let { listener?.onAlbumClick(it, newsId) } }
            return
        }
        val text = holder.itemView as TextView
        text.text = when (item.customType) {
            // Header row: the title, then on a second line the published time, or nothing if there
            // is none.
            11 -> (item.payload as NewsDetail).let { "${it.title}\n${it.published_time ?: ""}" }
            13 -> "下一篇：${item.title}"
            // Shows the first displayedComments entries as nickname：message. For example, 5
            // comments with displayedComments at 3 give three lines plus the look-more line; at 6,
            // after a tap, all five show with no look-more line.
            15 -> (item.payload as List<*>).let { comments ->
                comments.take(item.displayedComments).joinToString("\n") {
                    (it as CommentInfo).let { c -> "${c.post_by.nickname}：${c.message}" }
                } + if (comments.size > item.displayedComments) "\n" + text.context.getString(R.string.look_more) else ""
            }
            // These types render as empty text.
            1, 2, 14, 16, 17, 18 -> ""
            else -> linked(content?.properties?.content ?: "", newsId)
        }
        // Link taps need LinkMovementMethod, and only rows with a Content payload get it.
        text.movementMethod = if (content != null) LinkMovementMethod.getInstance() else null
        // A tap on the comments shows three more, as "look more" does on the older article screen.
        text.setOnClickListener(if (item.customType != 15) null else View.OnClickListener {
            // The count lives on the item, so it survives rebinding and recycling; it keeps
            // growing by 3 even after every comment is shown.
            item.displayedComments += 3
            notifyItemChanged(holder.layoutPosition)
        })
    }

    /** The html of a block, its links handed to the listener. */
    private fun linked(html: String, newsId: String): CharSequence {
        // URLSpans parsed from the html are swapped for ClickableSpans over the same range, so
        // taps go to onLinkClick and not straight to the URL; the Boolean it returns is ignored
        // here.
        val text = SpannableString(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener?.onLinkClick(span.url, newsId)
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
