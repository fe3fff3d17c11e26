package com.tormevia.nmg.model

/** Extension form of NewsDetailKt.hasAOLVideo for Kotlin callers. */
fun NewsDetail.hasAOLVideo() = NewsDetailKt.hasAOLVideo(this)

/** The title a share carries: the share title when the article has one. */
fun titleForSharing(detail: NewsDetail): String = detail.share_title ?: detail.title.orEmpty()

/** The ad blocks placed in the article's content. */
val NewsDetail.numberOfAds: Int
    get() = content?.count { it.type == "ad" } ?: 0

val NewsDetail.categoryId: Int?
    get() = category?.firstOrNull()?.id

/** The urls of the article's images, in order (its album). */
val NewsDetail.imageList: List<String>
    get() = content.orEmpty().filter { it.type == "image" }.map { it.properties.url ?: "" }

/** Caption of each album image, by url. */
val NewsDetail.imageCaption: Map<String, String>
    get() = content.orEmpty().filter { it.type == "image" }.associate { (it.properties.url ?: "") to (it.properties.caption ?: "") }
