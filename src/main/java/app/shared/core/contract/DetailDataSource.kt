package app.shared.core.contract

import androidx.lifecycle.LiveData
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.StatusResult

/**
 * What the article reader screen observes of its view model; pairs are keyed by article id.
 */
interface DetailDataSource {
    fun observeComments(): LiveData<Pair<String, List<CommentInfo>>>
    fun observeDetail(): LiveData<NewsDetail>
    fun observeLoading(): LiveData<Boolean>
    fun observeDetailLoaded(): LiveData<Pair<String, NewsDetail>>
    fun observeHistoryIds(): LiveData<List<String>>
    fun observeNextArticle(): LiveData<Pair<String, NewsDetail>>
    fun observeBookmarks(): LiveData<Map<String, Int>>
    fun observeCommentStatus(): LiveData<Pair<String, StatusResult>>
    fun cachedDetails(): Map<String, NewsDetail>
}
