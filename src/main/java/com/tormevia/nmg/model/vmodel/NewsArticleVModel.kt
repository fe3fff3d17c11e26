/*
 * Builds the row models for an article detail list, one NewsArticleVModel per list cell. Each row
 * carries a numeric customType that picks the cell layout, plus the article's id, title, tags and
 * page-view URL copied from the same NewsDetail. generateVModel maps one Content block of the body
 * to a layout type. The other factories build the header, indicator, related-news, comment,
 * ad-more, exclusive-header and footer rows. None of the factories set adView, webView or
 * headerFoldState, so those start null.
 */
package com.tormevia.nmg.model.vmodel

import app.shared.core.util.NewsDetailSerializer
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.Content
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.widget.ArticleHeaderView
import com.tormevia.nmg.widget.NoScrollWebView as DetailWebview

class NewsArticleVModel {

    /**
     *  - common attrs -
     */
    var title: String? = null

    /**
     * Every factory fills this from detail.id converted with toString().
     */
    var newsId: String? = null

    /**
     * editable
     */
    var headerFoldState: ArticleHeaderView.FoldState? = null

    var isQuotation:Boolean = false


    // vmodel attrs
    var payload:Any? = null
        set(value) { // since we've overridden setter, we need to carry on the business of setting the backing field
            // The value is stored first, so the checks below read the new payload through field.
            field = value
            if (field is List<*>) {
                // list of comments or list of extended news
                if (customType == 15) {//for comment
                    // The cap only applies to a comment row (customType 15) whose count is still
                    // zero, so a count that is already set is kept. Example: an empty list leaves
                    // the count at 0, and a later list of 5 comments then sets it to 3.
                    if(displayedComments == 0)
                        displayedComments = minOf((value as List<*>).size, 3)
                }
            }
        }

    var adView: AdManagerAdView? = null

    var webView: DetailWebview? = null

    var pageViewURL: String? = null


    // internal state
    /**
     * used for determine how much comments to show
     */
    var displayedComments: Int = 0

    // cell type for recycler view
    var customType: Int? = null   // 1 for ad // 2 for youtube video //3 for facebook video or embed //4 for image cell //5 for table or html widget // 7 for author or html //8 for text or other video // 11 for article header // 13 show indicator  // 14 article relate // 15 article comment  // 16 ad more // 17 exclusive header // 18 article footer

    /**
     * Copied from detail.tags by every factory except generateArticleFooter, which leaves it null.
     */
    var tags:List<CategoryData>? = null

    companion object {

        /**
         * customType is still null when payload is assigned, so the payload setter's comment
         * branch cannot fire for a Content block.
         */
        public fun generateVModel(detail:NewsDetail ,payload: Content,isQuotation: Boolean = false): NewsArticleVModel {
            val vm: NewsArticleVModel = NewsArticleVModel()
            vm.tags = detail.tags
            vm.payload = payload
            vm.newsId = detail.id.toString()
            vm.title = detail.title

            when (payload.type) {
                "text" -> {
                    vm.customType = 8
                }
                "author" -> {
                    vm.customType = 7
                }
                "html" -> {
                    vm.customType = 7
                }
                "embed" -> {
                    vm.customType = 3
                }
                "image" -> {   // 4 image view
                    vm.customType = 4
                }
                "table" -> {
                    vm.customType = 5
                }
                "video" -> {
                    // Only youtube and facebook get their own video cells. Any other or missing
                    // social_media value falls back to type 8.
                    vm.customType =  when(payload.properties?.social_media) {
                        "youtube" -> {
                            2
                        }
                        "facebook" -> {
                            3
                        }
                        else -> {
                            8
                        }
                    }
                }
                "ad" -> {
                    vm.customType = 1

                }
                else -> {
                    // Unrecognised block types are drawn with the same type 8 as plain text.
                    vm.customType = 8
                }
            }

            // This runs after the when so it can override it: an html block with a non-empty
            // widget becomes type 5 instead of 7, while author blocks stay at 7.
            if (payload.type == "html") {
                payload.properties?.widget?.let {
                    if (it.isNotEmpty()) {
                        vm.customType = 5
                    }
                }
            }

            // Every row of one article gets the same URL, because it is derived from detail alone.
            vm.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)

            return vm

        }

          //display up to 3 comments at first
        public  fun generateVModelComment(
            detail: NewsDetail,
            payload: List<CommentInfo>,
        ): NewsArticleVModel {

            val vmodel: NewsArticleVModel = NewsArticleVModel()

            // Example: 7 comments give 3, 2 comments give 2, and none gives 0.
            vmodel.displayedComments = minOf(payload.size, 3)
            vmodel.tags = detail.tags

            vmodel.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)

            // customType is still null here, so the setter skips its comment branch and the count
            // set above stands.
            vmodel.payload = payload
            vmodel.customType = 15
            vmodel.newsId = detail.id.toString()

            vmodel.title = detail.title
            return vmodel
        }


        public  fun generateVModelSuggestion(detail: NewsDetail,payload:List<NewsData>): NewsArticleVModel{
            val vmodel: NewsArticleVModel = NewsArticleVModel()
            vmodel.tags = detail.tags

            vmodel.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)

            vmodel.payload = payload
            // The related-articles row keeps the whole NewsData list as its payload.
            vmodel.customType = 14
            vmodel.newsId = detail.id.toString()

            vmodel.title = detail.title
            return vmodel
        }


        public  fun generateVModelHeader(detail: NewsDetail): NewsArticleVModel{
            val vmodel: NewsArticleVModel = NewsArticleVModel()
            vmodel.tags = detail.tags
            // The header, indicator, ad-more, exclusive-header and footer rows all carry the whole
            // NewsDetail as payload and differ only in customType.
            vmodel.payload = detail
            vmodel.customType = 11
            vmodel.newsId = detail.id.toString()

            vmodel.title = detail.title


            vmodel.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)

            return vmodel
        }


        public  fun generateVModelIndicator(detail: NewsDetail): NewsArticleVModel{
            val vmodel: NewsArticleVModel = NewsArticleVModel()
            vmodel.tags = detail.tags
            vmodel.payload = detail
            vmodel.customType = 13
            vmodel.newsId = detail.id.toString()
            vmodel.title = detail.title


            vmodel.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)
            return vmodel
        }

        public  fun generateVModelAdMore(detail: NewsDetail): NewsArticleVModel{
            val vmodel: NewsArticleVModel = NewsArticleVModel()
            vmodel.tags = detail.tags
            vmodel.payload = detail
            vmodel.customType = 16
            vmodel.newsId = detail.id.toString()

            vmodel.title = detail.title

            vmodel.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)

            return vmodel
        }


        public  fun generateVModelExclusiveHeader(detail: NewsDetail): NewsArticleVModel{
            val vmodel: NewsArticleVModel = NewsArticleVModel()

            vmodel.tags = detail.tags
            vmodel.payload = detail
            vmodel.customType = 17
            vmodel.newsId = detail.id.toString()

            vmodel.title = detail.title
            vmodel.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)

            return vmodel
        }

        public  fun generateArticleFooter(detail: NewsDetail): NewsArticleVModel{
            val vmodel: NewsArticleVModel = NewsArticleVModel()

            // Unlike the other factories, this one does not copy detail.tags.
            vmodel.payload = detail
            vmodel.customType = 18
            vmodel.newsId = detail.id.toString()

            vmodel.title = detail.title
            vmodel.pageViewURL = NewsDetailSerializer.buildPageViewURL(detail)

            return vmodel
        }
    }
}
