/*
 * Declares the reader screen's requests; those that return a Job let the screen cancel or wait on
 * the work.
 */
package app.shared.core.contract

import android.content.Context
import com.tormevia.nmg.model.NewsDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * What the article reader screen asks of its view model (DetailViewModel2.ViewModel).
 */
interface DetailCallbacks {
    fun showCachedDetail(detailId: String?)
    fun getDetail(detailId: String): Job
    fun refreshComments(detailId: String)
    fun sendComment(detailId: String, msg: String): Job
    fun getNextArticle(detailId: String?, filterId: Int?): Job
    /**
     * block is a suspend lambda over CoroutineScope that takes the article's NewsDetail.
     */
    fun share(context: Context, detailId: String, block: suspend CoroutineScope.(detail: NewsDetail) -> Unit): Job
    fun trackArticleView(detailId: String?)
    /**
     * block takes the bookmark state as an Int together with the NewsDetail.
     */
    fun toggleBookmark(detailId: String, block: suspend CoroutineScope.(bookmarked: Int, detail: NewsDetail) -> Unit): Job
}
