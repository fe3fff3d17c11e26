package app.shared.core.ui.detail

/**
 * Where an in-article link leads (DetailViewModel2.getInAppLink); the article screen opens it.
 */
interface NewsDetailNavListener {
    fun openPost(id: Int)
    fun openEmagazine()
    fun openTag(id: Int, name: String)
    fun openInAppBrowser(url: String)
    fun openDirectory()
    fun openSearch(keyword: String)
    fun openTrial()
}
