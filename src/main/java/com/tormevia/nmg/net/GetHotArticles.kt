package com.tormevia.nmg.net

import com.tormevia.nmg.model.HotArticle

/**
 * List order comes from the server; nothing here sorts or trims it.
 */
suspend fun getHotArticles(): List<HotArticle> {
    return RetrofitClient.instance.reqApi.getPopularPosts()
}
