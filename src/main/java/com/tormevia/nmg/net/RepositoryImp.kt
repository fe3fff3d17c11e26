package com.tormevia.nmg.net

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.ResponseData

class RepositoryImp {

    suspend fun signup(deviceToken: String, email: String, pwd: String) = RetrofitClient.reqApi.signUp(deviceToken, email, pwd)
    /**
     * Throws NullPointerException if no device token is stored; unlike signup, this also sends
     * RetrofitClient.token, read at call time.
     */
    suspend fun uploadProfile(userId: String, nickName: String) = RetrofitClient.reqApi.updateProfile(NmgApplication.instance.preferences.deviceToken!!, userId, RetrofitClient.token, nickName)
    suspend fun uploadAvator(userId: String, avator: String) = RetrofitClient.reqApi.updateAvatar(NmgApplication.instance.preferences.deviceToken!!, userId, RetrofitClient.token, avator)
    suspend fun searchArticles(keyword: String, offset: Int): ResponseData<List<NewsData>> = RetrofitClient.reqApi.searchPosts(keyword, offset)
}
