package com.tormevia.nmg.model

/** Extension form of NewsDetailKt.hasAOLVideo for Kotlin callers. */
fun NewsDetail.hasAOLVideo() = NewsDetailKt.hasAOLVideo(this)
