package app.shared.core.util

import com.google.gson.Gson
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.VideoData

/**
 * Turns an article or a video into the JSON and page URL that sharing and tracking send along.
 * The ad and text views are transient, so they are left out.
 */
object NewsDetailSerializer {

    @JvmStatic
    fun serialize(detail: NewsDetail): String = Gson().toJson(detail)

    @JvmStatic
    fun serialize(video: VideoData): String = Gson().toJson(video)

    /**
     * The public address of the article, as the page view is counted under it.
     */
    @JvmStatic
    fun buildPageViewURL(detail: NewsDetail): String = detail.universal_url ?: detail.url ?: ""

    @JvmStatic
    fun toPageViewUrl(detail: NewsDetail): String = buildPageViewURL(detail)
}
