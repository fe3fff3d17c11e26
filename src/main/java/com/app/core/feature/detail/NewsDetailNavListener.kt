package com.app.core.feature.detail

/**
 * Where a link inside an article leads: the article screen opens the page each method names.
 */
interface NewsDetailNavListener {
    fun openUrl(url: String)
    fun openSearch(keyword: String)
    fun openMagazine()
    fun openTag(tagId: Int, tagName: String)
    fun openITrial()
    fun openSharedArticle(id: Int)
    fun openConsume()
}
