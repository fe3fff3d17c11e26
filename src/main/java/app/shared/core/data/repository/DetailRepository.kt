/*
 * Every member is a suspend function, so callers need a coroutine. The bookmark calls need the
 * access token and the device token, while the comment and detail calls take only the id.
 */
package app.shared.core.data.repository

import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.DetailData
import com.tormevia.nmg.model.NMGInAppLinkData
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.ResponseData
import com.tormevia.nmg.model.StatusResult

/**
 * The server calls the continuous article reader (DetailViewModel2) makes; RepositoryImp answers them.
 * type is "post" or "video".
 */
interface DetailRepository {
    suspend fun fetchDetail(detailId: String): DetailData
    suspend fun getComments(detailId: String): ResponseData<List<CommentInfo>>
    suspend fun postComment(detailId: String, msg: String, type: String): StatusResult
    /**
     * Gives back a full NewsDetail rather than an id, unlike the near_posts endpoints in
     * ApiService, which return lists of ids.
     */
    suspend fun fetchNextArticle(detailId: String, deviceToken: String, filterId: Int): NewsDetail
    /**
     * offset and limit page through the bookmark list, as in ApiService.getBookmarks.
     */
    suspend fun fetchBookmarks(accessToken: String, offset: Int, limit: Int): ResponseData<List<NewsData>>
    suspend fun addBookmark(accessToken: String, deviceToken: String, detailId: String, type: String): StatusResult
    suspend fun removeBookmark(accessToken: String, deviceToken: String, detailId: String, type: String): StatusResult
    suspend fun fetchInAppLink(url: String, deviceToken: String): NMGInAppLinkData
}
