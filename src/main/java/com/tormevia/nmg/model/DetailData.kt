package com.tormevia.nmg.model

/**
 * Carries the fields of both video and news detail items. The getters below copy it into VideoData
 * or NewsDetail.
 */
data class DetailData(
    val id: Int,
    val video_code: String,
    val item_type: String,
    val title: String,
    val thumbnail: String,
    val playlist_name: String,
    val upload_date: String,
    val length: Int,
    val width: Int,
    val height: Int,
    val totalViews: Int,
    val playlist_id: Int,
    val universal_url: String,
    val bookmark: Int,

    /**
     * For News items input
     */
    var author: Author?,
    var category: List<CategoryData>?,
    var content: List<Content>?,
    var cover: String?,
    var published_time: String?,
    var recommendation: List<NewsData>?,
    var summary: String?,
    var tags: List<CategoryData>?,
    var url: String?,
    var css: Css?,
    var next_post: Map<String, Int>?,
    var isLoading: Boolean?,
    var related_articles_ad: AdData?,
    var post_id: Long?,
    var post_name: String?,
    var aol_video: AOLVideo?,
    val error: ErrorData,
    var share_title : String?,
    val member_exclusive: Int?,
    val wp_cats: List<CategoryData>?,
    val pretty_cover: CoverImage?,
    val creator_editor: String?,
    val source: PostSource?,
    val first_wp_cat: WordPressCategory?
) {
    /**
     * The video-only fields (video_code, length, width, height, playlist data, totalViews) are
     * dropped. first_wp_cat_name is always null even when first_wp_cat is set, because it is not
     * derived here.
     */
    val newsDetailData: NewsDetail get() {
        return NewsDetail(
            author = author,
            bookmark = bookmark,
            category = category?.toMutableList(),
            content = content?.toMutableList(),
            cover = cover,
            id = id,
            published_time = published_time,
            recommendation = recommendation?.toMutableList(),
            summary = summary,
            tags = tags?.toMutableList(),
            title = title,
            url = url,
            css = css,
            next_post = next_post,
            universal_url = universal_url,
            isLoading = isLoading,
            related_articles_ad = related_articles_ad,
            post_id = post_id?.toInt(),
            post_name = post_name,
            aol_video = aol_video,
            error = error,
            share_title = share_title,
            member_exclusive = member_exclusive,
            wp_cats = wp_cats,
            pretty_cover = pretty_cover,
            creator_editor = creator_editor,
            source = source,
            first_wp_cat = first_wp_cat,
            first_wp_cat_name = null
        )
    }
    /**
     * source, row, source_category and adult_content are always null in the result. This class's
     * own source is a PostSource and is not carried over. category is copied from the news-side
     * field, so it is null whenever that field is.
     */
    fun getVideoData() : VideoData {
        return VideoData(
            bookmark = bookmark,
            height = height,
            id = id,
            item_type = item_type,
            length = length,
            playlist_id = playlist_id,
            playlist_name = playlist_name,
            thumbnail = thumbnail,
            title = title,
            totalViews = totalViews,
            universal_url = universal_url,
            upload_date = upload_date,
            video_code = video_code,
            width = width,
            source = null,
            row = null,
            source_category = null,
            adult_content = null,
            category = category,
            share_title = share_title,
            member_exclusive = member_exclusive
        )
    }
}
