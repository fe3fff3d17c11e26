package com.tormevia.nmg.net

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.AdData
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.LoginResult
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.ResponseData
import com.tormevia.nmg.model.StatusResult
import com.tormevia.nmg.model.UserInfo

/**
 * request keeps the ResponseData wrapper for the paged lists, while requestMap hands back the
 * model itself.
 */
class RepositoryImp : BaseRepository() {
    suspend fun refreshToken(
        refreshToken: String,
        clientId: String,
        deviceId : String
    ): LoginResult {
        return requestMap {
            RetrofitClient.instance.reqApi.refreshToken(refreshToken, clientId, deviceId)
        }
    }

    suspend fun getNews(
        offset: Int,
        limit: Int
    ): ResponseData<List<NewsData>> {
        return request {
            RetrofitClient.instance.reqApi.getNews(offset, limit)
        }
    }

    suspend fun getDetail(detailId: String): NewsDetail {
        return requestMap {
            RetrofitClient.instance.reqApi.getPostDetail(detailId)
        }
    }

    suspend fun getDetailAddCate(detailId: String, categoryId: Int): NewsDetail {
        return requestMap {
            RetrofitClient.instance.reqApi.getPostDetailAddCate(detailId, categoryId)
        }
    }

    suspend fun delBookMark(
        accessToken: String,
        deviceToken: String,
        detailId: String
    ): StatusResult {
        return requestMap {
            RetrofitClient.instance
                .reqApi
                .deleteBookmark(accessToken, detailId, deviceToken)
        }
    }

    suspend fun getBookMarkList(
        accessToken: String, offset: Int, limit: Int
    ): ResponseData<List<NewsData>> {
        return request {
            RetrofitClient.instance
                .reqApi
                .getBookmarks(accessToken, offset, limit)
        }
    }

    suspend fun getUserInfo(accessToken: String): UserInfo {
        return requestMap {
            RetrofitClient.instance.reqApi.getUserInfo(accessToken)
        }
    }

    suspend fun getCategories(): ResponseData<List<CategoryData>> {
        return request {
            // The signed-in path runs only when preferences exist and hold a non-empty access
            // token; a null or empty token falls through to the anonymous category list.
            if (NmgApplication.getInstance().getPreferences()?.accessToken?.isEmpty() == false) {
                // expireTime is compared in whole seconds, so with expireTime 1000 and a clock
                // reading of 1001 s the token is refreshed before the category call.
                if(NmgApplication.getInstance().getPreferences().expireTime < (System.currentTimeMillis()/1000)){
                    val loginResult = RetrofitClient.instance.reqApi.refreshToken(
                        NmgApplication.getInstance().getPreferences().accessToken!!,
                        RetrofitClient.token,
                        NmgApplication.getInstance().getPreferences().refreshToken!!
                    )
                    // The "Bearer " prefix is stored with the token because the later calls pass
                    // accessToken as it is.
                    NmgApplication.getInstance().getPreferences().accessToken = "Bearer ${loginResult.access_token}"
                    NmgApplication.getInstance().getPreferences().expireTime = loginResult.expires_in
                }
                // This reads the token back after any refresh, so the call always uses the newest
                // value.
                RetrofitClient.instance.reqApi.getCategories(NmgApplication.getInstance().getPreferences().accessToken!!)
            } else
                RetrofitClient.instance.reqApi.getCategoryList()
        }
    }

    suspend fun getAdData(section : String): AdData {
        return requestMap {
            RetrofitClient
                .instance
                .reqApi
                .getBottomAd(section)
        }
    }

    suspend fun forgetPwd(email: String): StatusResult {
        return requestMap {
            RetrofitClient
                .instance
                .reqApi
                .forgetPassword(email, false)
        }
    }

    suspend fun addUserOptions(
        userId: String, favorIds: String
    ): StatusResult {
        return requestMap {
            // Same token check and refresh as getCategories; without a token the favours are sent
            // anonymously with only userId and the client token.
            if (NmgApplication.getInstance().getPreferences()?.accessToken?.isEmpty() == false) {
                if(NmgApplication.getInstance().getPreferences().expireTime < (System.currentTimeMillis()/1000)){
                    val loginResult = RetrofitClient.instance.reqApi.refreshToken(
                        NmgApplication.getInstance().getPreferences().accessToken!!,
                        RetrofitClient.token,
                        NmgApplication.getInstance().getPreferences().refreshToken!!
                    )
                    NmgApplication.getInstance().getPreferences().accessToken = "Bearer ${loginResult.access_token}"
                    NmgApplication.getInstance().getPreferences().expireTime = loginResult.expires_in
                }
                RetrofitClient
                    .instance
                    .reqApi
                    .setUserFavorsAuthorized(
                        NmgApplication.getInstance().getPreferences().accessToken!!,
                        userId, RetrofitClient.token, favorIds
                    )
            } else
                RetrofitClient
                    .instance
                    .reqApi
                    .setUserFavors(
                        userId, RetrofitClient.token
                        , favorIds
                    )
        }
    }

    suspend fun getComments(
        detailId: String
    ): ResponseData<List<CommentInfo>> {
        return request {
            RetrofitClient
                .instance
                .reqApi
                .getComments(detailId, 0, Int.MAX_VALUE)
        }
    }
}
