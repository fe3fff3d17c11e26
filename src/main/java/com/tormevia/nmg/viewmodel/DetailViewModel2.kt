/*
 * Backs an article detail screen by loading articles, the next article, comments and bookmark
 * state through a repository and publishing each result in LiveData that the screen reads through
 * the DetailCallbacks and DetailDataSource contracts. Every fetched article is stored in
 * detailCache by id string, and showCachedDetail, share, trackArticleView and toggleBookmark act
 * only on ids found there, so getDetail or getNextArticle has to run first. historyIds keeps the
 * visited ids in order, and an article's position in it is reported as lazy_scroll. Bookmark state
 * is one map from id to 1 or 0, merged from each article's own flag, the server list and local
 * toggles. In-app links are resolved and handed to a weakly held navigation listener.
 */
package com.tormevia.nmg.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.shared.core.contract.DetailCallbacks
import app.shared.core.contract.DetailDataSource
import app.shared.core.data.repository.DetailRepository
import com.app.core.feature.detail.NewsDetailNavListener
import app.shared.core.util.NewsDetailSerializer
import app.prefs.ShareHelper
import com.tormevia.nmg.net.BaseRepository
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.NMGInAppLinkData
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.StatusResult
import com.tormevia.nmg.model.titleForSharing
import com.tormevia.nmg.model.numberOfAds
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.LotameHelper
import com.tormevia.nmg.utils.TrackingManager
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus

class DetailViewModel2 {
    /**
     * Implements both contracts itself, so detailCallbacks and dataSource are this same instance
     * seen through each interface.
     */
    class ViewModel : BaseViewModel(), DetailCallbacks, DetailDataSource {

        private val repository: DetailRepository = RepositoryImp()
        val detailCallbacks: DetailCallbacks = this
        val dataSource: DetailDataSource = this

        /**
         * Held weakly so the view model does not keep the listener alive; get() may return null,
         * and calls are then skipped, and getInAppLink checks isInitialized before any use.
         */
        lateinit var newsDetailView: WeakReference<NewsDetailNavListener>

        val detailData = MutableLiveData<NewsDetail>()

        val loading = MutableLiveData<Boolean>()

        val detailLoaded = MutableLiveData<Pair<String, NewsDetail>>()

        val nextArticle = MutableLiveData<Pair<String, NewsDetail>>()

        /**
         * Each change builds a new list from a copy of the current one, so observers receive a new
         * list rather than a mutated one.
         */
        val historyIds = MutableLiveData<List<String>>()

        var comments = MutableLiveData<Pair<String, List<CommentInfo>>>()

        /**
         * A value of 1 means bookmarked and 0 means not, while an article's own bookmark flag is
         * copied in unchanged; toggleBookmark treats every value other than 1 as not bookmarked.
         */
        var bookmarks = MutableLiveData<Map<String, Int>>()

        /**
         * Filled by getDetail and getNextArticle; lookups use the id as a string, so a numeric id
         * 42 is stored under "42".
         */
        var detailCache = mutableMapOf<String, NewsDetail>()

        var commentStatus = MutableLiveData<Pair<String, StatusResult>>()

        var inAppLink = MutableLiveData<NMGInAppLinkData>()

        /** 0 once the bookmarks of the shown articles have been merged in. */
        val requestFinishLiveData = MutableLiveData<Int>()

        override fun showCachedDetail(detailId: String?) {
            // An unknown or null id returns before assignment, leaving the shown detail unchanged.
            detailData.value = detailCache[detailId] ?: return
        }

        /**
         * Fetches only when the id is already in the history or the history is empty. For example,
         * with history [A, B], getDetail(C) fetches nothing but still appends C and refreshes
         * bookmarks and comments, giving [A, B, C]; with an empty history, getDetail(A) fetches A.
         */
        override fun getDetail(detailId: String) = launchJob {
            val idList = historyIds.value?.let { list ->
                ArrayList(list)
            } ?: arrayListOf<String>()
            val currentIds = historyIds.value
            if (currentIds.isNullOrEmpty()) {
                idList.add(detailId)
            }
            if (idList.indexOf(detailId) > -1) {
                val result = repository.fetchDetail(detailId)
                // A response carrying this error code aborts the job; the error observer shows the
                // message and hands the code to the screen. Nothing is cached or published for this id.
                if (result.newsDetailData.error?.code == "00505003") {
                    throw BaseRepository.ErrorMessageException("00505003", result.newsDetailData.error?.message ?: "")
                }
                else {
                    val detail = result.newsDetailData
                    // The detail is cached before it is published, so observers reacting to
                    // detailData or detailLoaded can already share or bookmark it; a null bookmark
                    // flag is stored as 0.
                    detailCache[detailId] = detail
                    val newBookmarkMap = bookmarks.value?.toMutableMap() ?: mutableMapOf()
                    newBookmarkMap[detailId] = detail.bookmark ?: 0
                    bookmarks.value = newBookmarkMap
                    detailData.value = detail
                    detailLoaded.value = Pair(detailId, detail)
                }
            }

            // Appends only when absent, because the empty-history case above has already added the
            // id.
            if (idList.indexOf(detailId) == -1) {
                idList.add(detailId)
            }
            // Each refresh launches its own job, and both run whether or not a fetch happened, but
            // neither runs if the error above was thrown.
            refreshBookmarks(detailId)
            refreshComments(detailId)

            historyIds.value = idList
        }

        /**
         * Comments are paired with their id so an observer can ignore results for a different
         * article; finishing this job clears the loading flag.
         */
        override fun refreshComments(detailId: String) {
            launchJob {
                comments.value = Pair(detailId, repository.getComments(detailId).data)
                loading.value = false
            }
        }

        /**
         * Sets loading first; on success the comment refresh clears it and republishes the comment
         * list.
         */
        override fun sendComment(detailId: String, msg: String) = launchJob {
            loading.value = true
            val status = repository.postComment(detailId, msg, "post")
            commentStatus.value = Pair(detailId, status)

            if (status.status) {
                refreshComments(detailId)
            }
        }

        override fun observeComments(): LiveData<Pair<String, List<CommentInfo>>> = comments

        override fun observeDetail(): LiveData<NewsDetail> = detailData

        override fun observeLoading(): LiveData<Boolean> = loading

        override fun observeDetailLoaded(): LiveData<Pair<String, NewsDetail>> = detailLoaded

        override fun observeHistoryIds(): LiveData<List<String>> = historyIds

        override fun observeNextArticle(): LiveData<Pair<String, NewsDetail>> = nextArticle

        override fun getNextArticle(detailId: String?, filterId: Int?) = launchJob {
            val idList = historyIds.value?.let { list ->
                ArrayList(list)
            } ?: arrayListOf<String>()

            // update loading status
            loading.value = true

            // A null detailId ends the job here, after loading has been set.
            val currentId = detailId ?: return@launchJob
            filterId?.let {
                val detail = repository.fetchNextArticle(currentId, RetrofitClient.token, it)
                val detailIdString = detail.id.toString()

                // History is published only when the next article's id is new.
                if (idList.indexOf(detailIdString) == -1) {
                    idList.add(detailIdString)
                    historyIds.value = idList
                }

                nextArticle.value = Pair(detailIdString, detail)
                detailData.value = detail

                detailCache[detailIdString] = detail
                val newBookmarkMap = bookmarks.value?.toMutableMap() ?: mutableMapOf()
                newBookmarkMap[detailIdString] = detail.bookmark ?: 0
                bookmarks.value = newBookmarkMap
                // refreshBookmarks sets loading again, so after the false below the flag turns
                // false for good only when the bookmark fetch ends.
                refreshBookmarks(detailIdString)
                refreshComments(detailIdString)

                loading.value = false
            } ?: run { loading.value = false }
        }

        override fun observeBookmarks(): LiveData<Map<String, Int>> = bookmarks

        override fun observeCommentStatus(): LiveData<Pair<String, StatusResult>> = commentStatus

        /**
         * Does nothing for an id missing from the cache; otherwise it shares the URL, ids, title,
         * serialized detail, sharing title and built path, reports the share to Lotame with the
         * author website and category names, and then runs block inside this job with the detail.
         */
        override fun share(context: Context, detailId: String, block: suspend CoroutineScope.(detail: NewsDetail) -> Unit) = launchJob {
            detailCache[detailId]?.let { detail ->
                ShareHelper.share(context, detail.universal_url ?: "", detail.id.toString(), detail.post_id.toString(), detail.title ?: "",
                        NewsDetailSerializer.serialize(detail), titleForSharing(detail), buildDetailPath(detail))

                LotameHelper.shared.trackArticleShare(detail.author?.website ?: "", detail.category.orEmpty().map {
                    it.name
                })

                block.invoke(this@launchJob, detail)
            } ?: return@launchJob
        }


        override fun trackArticleView(detailId: String?) {

            // The article's position in the history becomes lazy_scroll, for example 2 for C in
            // [A, B, C]; a null history ends tracking, while an id absent from the history is
            // still tracked with -1.
            val detailIndex = historyIds.value?.indexOf(detailId) ?: return
            detailCache[detailId]?.let { detail ->
                val parameters = Bundle()
                // Up to three tags become tag_1, tag_2 and tag_3.
                detail.tags?.take(3)?.forEachIndexed { index, categoryData ->
                    parameters.putString("tag_${index + 1}", categoryData.name)
                }
                detail.published_time?.let {
                    // A published_time that does not match the pattern yields null, so
                    // publish_year_month is left out rather than failing the tracking.
                    val date = try {
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(it)
                    }
                    catch (e : Exception) {
                        null
                    }

                    date?.let {
                        parameters.putString("publish_year_month", SimpleDateFormat("MM-yyyy", Locale.ENGLISH).format(it))
                    }
                }
                detail.wp_cats?.firstOrNull()?.let {
                    parameters.putString("wp_category", it.name)
                }
                parameters.putInt("lazy_scroll", detailIndex)
                parameters.putString("no_of_ad_display", detail.numberOfAds.toString())
                parameters.putString("nature", "native")
                TrackingManager.instance.trackView(NewsDetailSerializer.serialize(detail),
                        "article",
                parameters)
                TrackingManager.instance.trackArticleInfo(detail.id.toString(),
                        detail.author?.website
                                ?: "", detail.title
                                ?: "", detail.post_id?.toString() ?: "", detail.published_time)
            }
        }

        /**
         * Always refetches the whole bookmark list rather than one entry; getBookmark clears the
         * loading flag it sets.
         */
        private fun refreshBookmarks(detailId: String) {
            loading.value = true
            getBookmark()
        }

        private fun getBookmark() {
            // Server ids are merged into the current map as 1; entries already present and not
            // returned keep their value.
            // Only a signed-in user (with an access token) has bookmarks.
            val token = NmgApplication.instance.preferences.accessToken
            if (token.isEmpty()) {
                loading.value = false
                return
            }
            launchJob {
                // The range 0 to Int.MAX_VALUE asks for the entire list in one call.
                val bookmarks = repository.fetchBookmarks(token, 0, Int.MAX_VALUE)
                // The local bookmarks response shadows the field, so the field is reached through
                // this@ViewModel.
                val newBookmarkMap = this@ViewModel.bookmarks.value?.toMutableMap() ?: mutableMapOf()
                bookmarks.data.map {
                    it.id
                }.forEach {
                    newBookmarkMap[it.toString()] = 1
                }
                this@ViewModel.bookmarks.value = newBookmarkMap

                requestFinishLiveData.value = 0

                loading.value = false
            }
        }

        /**
         * Only a successful response changes anything: the map is set to 1 before block runs so
         * the callback sees it, an AddCollect event is posted, tracking runs only when both id and
         * title are present, and the list is then refetched from the server. On failure block is
         * never called.
         */
        private fun postBookmark(detail: NewsDetail, block: suspend CoroutineScope.(bookmarked: Int, detail: NewsDetail) -> Unit) {
            launchJob {
                val status = repository.addBookmark(NmgApplication.instance.preferences.accessToken, RetrofitClient.token, detail.id.toString(), "post")
                if (status.status) {
                    val newBookmarkMap = bookmarks.value?.toMutableMap() ?: mutableMapOf()
                    newBookmarkMap[detail.id.toString()] = 1
                    bookmarks.value = newBookmarkMap

                    block.invoke(this, 1, detail)
                    EventBus.getDefault().post(detail.id?.let { NmgMessageEvent.AddCollect(it.toInt(), "post") })

                    if (detail.id != null && detail.title != null) {
                        TrackingManager.instance.addBookmark(NewsDetailSerializer.serialize(detail), buildDetailPath(detail))
                        LotameHelper.shared.trackBookmark(detail.author?.website ?: "", detail.category.orEmpty().map {
                            it.name
                        })
                    }

                    refreshBookmarks(detail.id.toString())
                }
            }
        }

        /**
         * Mirrors postBookmark with 0 and a RemoveCollect event, and reports the removal only to
         * TrackingManager.
         */
        private fun deleteBookmark(detail: NewsDetail, block: suspend CoroutineScope.(bookmarked: Int, detail: NewsDetail) -> Unit) {
            launchJob {
                val status = repository.removeBookmark(NmgApplication.instance.preferences.accessToken, RetrofitClient.token, detail.id.toString(), "post")
                if (status.status) {
                    val newBookmarkMap = bookmarks.value?.toMutableMap() ?: mutableMapOf()
                    newBookmarkMap[detail.id.toString()] = 0
                    bookmarks.value = newBookmarkMap

                    block.invoke(this, 0, detail)
                    EventBus.getDefault().post(detail.id?.let { NmgMessageEvent.RemoveCollect(it.toInt(), "post") })

                    if (detail.id != null && detail.title != null) {
                        TrackingManager.instance.removeBookmark(NewsDetailSerializer.serialize(detail), buildDetailPath(detail))
                    }

                    refreshBookmarks(detail.id.toString())
                }
            }
        }

        /**
         * An uncached id does nothing; a value of 1 removes the bookmark, and 0, a missing entry
         * or any other value adds it.
         */
        override fun toggleBookmark(detailId: String, block: suspend CoroutineScope.(bookmarked: Int, detail: NewsDetail) -> Unit): Job {
            return launchJob {
                detailCache[detailId]?.let { detail ->
                    if (bookmarks.value?.get(detailId) != 1) {
                        postBookmark(detail, block)
                    }
                    else {
                        deleteBookmark(detail, block)
                    }
                } ?: return@launchJob
            }
        }

        /**
         * The resolved link is published even when no listener is set, and navigation then depends
         * on data.page; a page value that no branch matches does nothing.
         */
        fun getInAppLink(url: String, deviceToken: String) = launchJob {
            with(repository) {
                try {
                    val data = this.fetchInAppLink(url, deviceToken)
                    inAppLink.value = data
                    if (!::newsDetailView.isInitialized) return@launchJob

                    when (data.page) {

                        "post" -> {
                            // A post id that cannot be parsed as an Int throws and falls to the
                            // catch below.
                            data.params.id?.let {
                                newsDetailView.get()?.openSharedArticle(it.toInt())
                            } ?: return@launchJob
                        }

                        "emag" -> {
                            newsDetailView.get()?.openMagazine()
                        }

                        "tag" -> {
                            val id = data.params.id
                            val name = data.params.name
                            if (id != null && name != null) {
                                // A tag opens only when both its id and its name are present.
                                newsDetailView.get()?.openTag(
                                    id,
                                    name
                                )
                            }
                        }

                        "iab" -> {
                            data.params.url?.let {
                                newsDetailView.get()?.openUrl(it)
                            } ?: return@launchJob
                        }

                        "kissdir" -> {
                            newsDetailView.get()?.openConsume()
                        }

                        "search" -> {
                            data.params.keyword?.let {
                                newsDetailView.get()?.openSearch(it)
                            } ?: return@launchJob
                        }
                        "itrial" -> {
                            newsDetailView.get()?.openITrial()
                        }
                    }
                } catch (e: Exception) {
                    // fall back to opening the link in the in-app browser
                    if (::newsDetailView.isInitialized) newsDetailView.get()?.openUrl(url)
                }
            }
        }

        /**
         * Returns the cache map itself as a read-only Map view.
         */
        override fun cachedDetails(): Map<String, NewsDetail> = detailCache

        companion object {

            /**
             * Builds "/category/title-postId" from the first category, so category News, title
             * Hello and post_id 42 give "/News/Hello-42"; a missing part becomes empty, as in
             * "//Hello-".
             */
            private fun ViewModel.buildDetailPath(detail: NewsDetail) : String {
                val firstCategoryName = detail.category?.firstOrNull()?.name
                        ?: ""
                val title = detail.title ?: ""
                val postId = detail.post_id?.toString() ?: ""
                return String.format("/%s/%s-%s", firstCategoryName, title, postId)
            }

        }
    }
}
