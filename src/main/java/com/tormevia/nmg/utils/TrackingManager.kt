package com.tormevia.nmg.utils

import android.os.Bundle
import app.prefs.AnalyticsTracker

/**
 * App-wide analytics events, sent through the Firebase tracker the application sets up
 * (AnalyticsTracker.instance). Nothing is sent before that tracker exists.
 */
class TrackingManager {

    companion object {
        @JvmField
        val instance = TrackingManager()

        @JvmStatic
        fun getInstance(): TrackingManager = instance
    }

    /**
     * page is a screen path or the activity/fragment the event comes from.
     */
    @JvmOverloads
    fun logEvent(name: String, params: Bundle? = null, page: Any? = null) {
        val bundle = params ?: Bundle()
        when (page) {
            null -> {}
            is String -> bundle.putString("page_path", page)
            else -> bundle.putString("page", page.javaClass.simpleName)
        }
        AnalyticsTracker.instance?.logEvent(name, bundle)
    }

    fun trackEvent(name: String, params: Bundle?, page: Any?) = logEvent(name, params, page)

    fun trackImpression(name: String, success: Boolean, page: Any?) {
        logEvent(name, Bundle().apply { putString("result", if (success) "success" else "fail") }, page)
    }

    fun setUserId(userId: String?) {
        AnalyticsTracker.instance?.setUserId(userId)
    }

    fun setLoginUserId(userId: String?) = setUserId(userId)

    fun trackPageView(path: String, pageName: String?, params: Bundle?) {
        val bundle = params ?: Bundle()
        bundle.putString("page_name", pageName)
        logEvent("screen_view", bundle, path)
    }

    fun trackScreen(path: String, pageName: String?, params: Bundle?) = trackPageView(path, pageName, params)

    fun trackPage(path: String, pageName: String?, params: Bundle?) = trackPageView(path, pageName, params)

    /**
     * item is the serialized JSON of the article or video shown.
     */
    fun trackView(item: String, pageName: String?, params: Bundle?) {
        val bundle = params ?: Bundle()
        bundle.putString("item", item)
        bundle.putString("page_name", pageName)
        logEvent("screen_view", bundle)
    }

    fun trackArticleView(id: String, website: String, title: String, postId: String, publishedTime: String?) {
        logEvent("article_view", Bundle().apply {
            putString("id", id)
            putString("website", website)
            putString("title", title)
            putString("post_id", postId)
            putString("published_time", publishedTime)
        })
    }

    fun trackArticleInfo(id: String, website: String, title: String, postId: String, publishedTime: String?) =
        trackArticleView(id, website, title, postId, publishedTime)

    fun trackArticleDepth(depth: Int, newsId: String, title: String, url: String?, otherIds: Collection<String>) {
        logEvent("article_depth", Bundle().apply {
            putInt("depth", depth)
            putString("id", newsId)
            putString("title", title)
            putString("url", url)
            putString("other_ids", otherIds.joinToString(","))
        })
    }

    fun trackAddBookmark(item: String, path: String?) {
        logEvent("bookmark_add", Bundle().apply { putString("item", item) }, path)
    }

    fun trackRemoveBookmark(item: String, path: String?) {
        logEvent("bookmark_remove", Bundle().apply { putString("item", item) }, path)
    }

    fun addBookmark(item: String, path: String?) = trackAddBookmark(item, path)

    fun removeBookmark(item: String, path: String?) = trackRemoveBookmark(item, path)

    fun logKPICommentTriggeredEvent(id: String?, title: String, item: String) {
        logEvent("comment_send", Bundle().apply {
            putString("id", id)
            putString("title", title)
            putString("item", item)
        })
    }

    fun trackPushSettingClick(enabled: Boolean, page: Any?) {
        logEvent("push_setting_click", Bundle().apply { putBoolean("enabled", enabled) }, page)
    }
}
