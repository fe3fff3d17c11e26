/*
 * Holds a full article: its body content, categories, tags, recommendations given as NewsData
 * items, an optional error and an attached ad view, with every property nullable.
 */
package com.tormevia.nmg.model

import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlin.jvm.Transient

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor. The var
 * properties can be set after construction, while error, member_exclusive, wp_cats, pretty_cover,
 * creator_editor, source and the first_wp_cat fields keep their built values. JVM serialization
 * skips the transient ad view, but equals and copy still count it.
 */
data class NewsDetail(
    var author: Author? = null,
    var bookmark: Int? = null,
    var category: MutableList<CategoryData>? = null,
    var content: MutableList<Content>? = null,
    var cover: String? = null,
    var id: Int? = null,
    var published_time: String? = null,
    var recommendation: MutableList<NewsData>? = null,
    var summary: String? = null,
    var tags: MutableList<CategoryData>? = null,
    var title: String? = null,
    var url: String? = null,
    var css: Css? = null,
    var next_post: Map<String, Int>? = null,
    var universal_url: String? = null,
    var isLoading: Boolean? = null,
    var related_articles_ad: AdData? = null,
    var post_id: Int? = null,
    var post_name: String? = null,
    var aol_video: AOLVideo? = null,
    val error: ErrorData? = null,
    var share_title: String? = null,
    val member_exclusive: Int? = null,
    val wp_cats: List<CategoryData>? = null,
    val pretty_cover: CoverImage? = null,
    val creator_editor: String? = null,
    val source: PostSource? = null,
    val first_wp_cat: WordPressCategory? = null,
    val first_wp_cat_name: String? = null,
    @Transient
    var publisherAdView: AdManagerAdView? = null
)
