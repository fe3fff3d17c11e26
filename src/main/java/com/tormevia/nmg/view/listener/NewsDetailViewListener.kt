package com.tormevia.nmg.view.listener

import androidx.lifecycle.Lifecycle
import com.tormevia.nmg.model.NewsDetail
import kotlinx.coroutines.CoroutineScope

/**
 * What NewsDetailView2 asks of the screen hosting it; ids are article ids.
 */
interface NewsDetailViewListener {
    val hostLifecycle: Lifecycle
    fun getNewsDetails(id: String?, block: suspend (CoroutineScope, NewsDetail) -> Unit)
    fun sendComment(postId: String, msg: String)
    /** The article now on screen. */
    fun loadArticle(detailId: String?)
    /** The end of the list is near: the article after rootId is appended. */
    fun loadFilteredDetails(rootId: String?)
    /** The bottom of an article (its comments) is on screen. */
    fun loadCommentPage(targetId: String?)
    fun onScrollFirstScreen()
}
