/*
 * Holds one news list item as a Kotlin data class, with an optional attached Google ad view and
 * video.
 */
package com.tormevia.nmg.model

import com.google.android.gms.ads.doubleclick.PublisherAdView
import kotlin.jvm.Transient

/**
 * Only publisherAdView and aol_video can be reassigned after construction; as a data class,
 * equals, hashCode and copy still take in the transient ad view.
 */
data class NewsData(
    val type: String,
    val id: Int,
    val title: String,
    val website: String,
    val author: String,
    val cover: String,
    val published_time: String,
    val category: MutableList<CategoryData>,
    val tags: MutableList<CategoryData>,
    val bookmark: Int,
    val thumbnail: String,
    val targets: List<Target>,
    val width: Int,
    val height: Int,
    val universal_url: String,

    @Transient
    var publisherAdView: PublisherAdView?,

    var aol_video: AOLVideo?
)
