package com.tormevia.nmg.net

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.ResponseData

suspend fun getNews(filterId: Int, offset: Int): ResponseData<List<NewsData>> {
    val p = NmgApplication.instance.preferences
    if (p.authorization.isNullOrEmpty()) // 未登录
        return RetrofitClient.instance.reqApi.getPosts(filterId, offset)

    // 已登录
    if (p.expiresAt < System.currentTimeMillis() / 1000) { // 凭证过期  更新凭证
        val tr = RetrofitClient.instance.reqApi.refreshToken(p.authorization!!, RetrofitClient.token, p.refreshToken!!)
        // Stored with the Bearer prefix so it can be sent as-is.
        p.authorization = "Bearer ${tr.access_token}"
        p.expiresAt = tr.expires_in
    }
    return RetrofitClient.instance.reqApi.getPostsAuthorized(p.authorization!!, filterId, offset)
}
