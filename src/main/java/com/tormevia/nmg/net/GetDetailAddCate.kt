package com.tormevia.nmg.net

import com.tormevia.nmg.model.NewsDetail

/**
 * Suspends until the request finishes; failures propagate, and category is passed through
 * unchanged.
 */
suspend fun getDetailAddCate(detailId: String, category: Int): NewsDetail {
    return RetrofitClient.instance.reqApi.getPostDetailWithReferer(detailId, category)
}
