package com.tormevia.nmg.model

/** Extension form of NewsDetailKt.hasAOLVideo for Kotlin callers. */
fun NewsDetail.hasAOLVideo() = NewsDetailKt.hasAOLVideo(this)

/** The title a share carries: the share title when the article has one. */
fun titleForSharing(detail: NewsDetail): String = detail.share_title ?: detail.title.orEmpty()

/** The ad blocks placed in the article's content. */
val NewsDetail.numberOfAds: Int
    get() = content?.count { it.type == "ad" } ?: 0
