/*
 * Turns the app's data requests into calls on the ApiService that RetrofitClient builds, and
 * passes along the stored access token from NmgApplication preferences and the device token in
 * RetrofitClient.token. Calls that act for a signed-in user read the token from preferences at
 * call time. getNews, getCategories and addUserOptions first call refreshTokenIfExpired, which
 * writes a new token and expiry back into preferences, and then read the token again so the
 * request carries the new one. Some calls are wrapped in request, requestMap or requestList from
 * BaseRepository. The override methods serve the three shared repository interfaces, mostly by
 * delegating to the app-specific methods.
 */
package com.tormevia.nmg.net

import app.shared.core.data.repository.DetailRepository
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.DetailData
import com.tormevia.nmg.model.NMGInAppLinkData
import app.shared.core.repository.carousel.CarouselBannerRepository
import app.shared.core.repository.hottopic.HotTopicBubbleRepository
import com.tormevia.nmg.model.Bubble
import com.tormevia.nmg.model.CarouselData
import com.tormevia.nmg.model.AdData
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.FavorBgInfo
import com.tormevia.nmg.model.HotArticle
import com.tormevia.nmg.model.HotKeyword
import com.tormevia.nmg.model.InitInfo
import com.tormevia.nmg.model.LoginResult
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.PlayListWrapper
import com.tormevia.nmg.model.ResponseData
import com.tormevia.nmg.model.StatusResult
import com.tormevia.nmg.model.UserIdInfo
import com.tormevia.nmg.model.UserInfo
import com.tormevia.nmg.model.PurchaseReceipt
import com.tormevia.nmg.model.VideoData

/**
 * Has no fields of its own; all state it relies on lives in NmgApplication preferences and
 * RetrofitClient, so any instance behaves the same.
 */
class RepositoryImp : BaseRepository(), DetailRepository, HotTopicBubbleRepository, CarouselBannerRepository {

    /**
     * No access token is sent, because the account does not exist yet; device token, email and
     * password are passed through unchanged.
     */
    suspend fun signup(deviceToken: String, email: String, pwd: String) = RetrofitClient.reqApi.signUp(deviceToken, email, pwd)
    /**
     * Sends the stored access token ("Bearer ...") as the Authorization header; this also sends
     * RetrofitClient.token, read at call time.
     */
    suspend fun uploadProfile(userId: String, nickName: String) = RetrofitClient.reqApi.updateProfile(NmgApplication.instance.preferences.accessToken, userId, RetrofitClient.token, nickName)
    /**
     * Sends the same credentials as uploadProfile; the avator string goes to the server as given.
     */
    suspend fun uploadAvator(userId: String, avator: String) = RetrofitClient.reqApi.updateAvatar(NmgApplication.instance.preferences.accessToken, userId, RetrofitClient.token, avator)
    /**
     * Sends no token, so search works whether or not anyone is logged in; offset pages through the
     * results.
     */
    suspend fun searchArticles(keyword: String, offset: Int): ResponseData<List<NewsData>> = RetrofitClient.reqApi.searchPosts(keyword, offset)

    /**
     * Nothing is written to preferences here, unlike refreshTokenIfExpired, so the caller must
     * store the returned LoginResult itself.
     */
    suspend fun refreshToken(accessToken: String, deviceToken: String, refresh_token:String): LoginResult {
        // RetrofitClient.instance is the object itself, so this is the same ApiService as
        // RetrofitClient.reqApi; it is rebuilt only when baseUrl has changed.
        val service=RetrofitClient.instance.reqApi
        return service.refreshToken(accessToken, deviceToken, refresh_token)
    }

    /**
     * Refreshes the stored access token when its expiry (epoch seconds) has passed.
     */
    private suspend fun refreshTokenIfExpired() {
        val p = NmgApplication.instance.preferences
        // The milliseconds are cut down to whole seconds and the test is strict, so with expiredIn
        // 1700 a clock of 1700999 ms reads as 1700 and does not refresh; 1701000 ms does.
        if (p.expiredIn < System.currentTimeMillis() / 1000) { // 凭证过期  更新凭证
            // If this call throws, neither preference is changed and the exception reaches the
            // caller of getNews, getCategories or addUserOptions.
            val tr = RetrofitClient.instance.reqApi.refreshToken(p.accessToken, RetrofitClient.token, p.refreshToken)
            // The prefix is added here because every reader sends the stored token as the
            // Authorization value exactly as stored.
            p.accessToken = "Bearer ${tr.access_token}"
            // The server's expires_in is stored without conversion, and the test above compares it
            // directly with epoch seconds.
            p.expiredIn = tr.expires_in
        }
    }

    suspend fun getNews(filterId: Int, offset: Int): ResponseData<List<NewsData>> {
        val p = NmgApplication.instance.preferences
        // A null token and an empty one both count as logged out, and the public post list is
        // fetched without any token.
        if (p.accessToken.isNullOrEmpty()) // 未登录
            return RetrofitClient.instance.reqApi.getPosts(filterId, offset)

        // 已登录
        refreshTokenIfExpired()
        // p.accessToken is read only after the refresh; reading it earlier would send the expired
        // token.
        return RetrofitClient.instance.reqApi.getPostsAuthorized(p.accessToken, filterId, offset)
    }

    suspend fun getDetail(detailId: String): NewsDetail {
        return requestMap {
            RetrofitClient.instance.reqApi.getPostDetail(NmgApplication.instance.preferences.accessToken, detailId)
        }
    }

    /**
     * A post or a video by id or share id; an error in the body is handed back, not thrown.
     */
    suspend fun getDetailData(detailId: String): DetailData {
        return requestMap { RetrofitClient.instance.reqApi.getDetailData(NmgApplication.instance.preferences.accessToken, detailId) }
    }

    suspend fun getInAppLink(url: String, deviceToken: String): NMGInAppLinkData {
        return requestMap { RetrofitClient.instance.reqApi.getInAppLink(url, deviceToken) }
    }

    /**
     * The category travels to the referer variant of the post detail call; this call is not
     * wrapped in requestMap, unlike getDetail.
     */
    suspend fun getDetailAddCate(detailId: String, category: Int): NewsDetail {
        return RetrofitClient.instance.reqApi.getPostDetailWithReferer(NmgApplication.instance.preferences.accessToken, detailId, category)
    }

    /**
     * The post id comes in as a String but the neighbour ids come back as Ints.
     */
    suspend fun getNextPostIds(detailId: String): List<Int>{
        return RetrofitClient.instance.reqApi.getNearPostIds(detailId)
    }

    suspend fun getNextPostIdsFiltered(detailId: String, filterId: Int): List<Int>{
        return RetrofitClient.instance.reqApi.getNearPostIdsFiltered(detailId, filterId)
    }

    /**
     * The service takes detailId before deviceToken, the reverse of this method's own parameter
     * order.
     */
    suspend fun postBookMark(accessToken:String, deviceToken: String, detailId:String): StatusResult {
        val service=RetrofitClient.instance.reqApi
        return service.addBookmark(accessToken, detailId, deviceToken)
    }

    /**
     * Reorders its arguments the same way as postBookMark, but the call runs inside requestMap.
     */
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

    /**
     * type "video" marks a video, any other type a post.
     */
    override suspend fun addBookmark(accessToken: String, deviceToken: String, detailId: String, type: String): StatusResult {
        // The match is exact and case-sensitive, so "Video" or "" takes the post path through
        // postBookMark.
        if (type != "video") return postBookMark(accessToken, deviceToken, detailId)
        return requestMap { RetrofitClient.instance.reqApi.addVideoBookmark(accessToken, detailId, deviceToken) }
    }

    override suspend fun removeBookmark(accessToken: String, deviceToken: String, detailId: String, type: String): StatusResult {
        // Uses the same exact "video" test as addBookmark, and posts go through delBookMark.
        if (type != "video") return delBookMark(accessToken, deviceToken, detailId)
        return requestMap { RetrofitClient.instance.reqApi.deleteVideoBookmark(accessToken, detailId, deviceToken) }
    }

    /**
     * The caller supplies the token, and offset and limit set the page.
     */
    suspend fun getBookMarkList(
        accessToken: String, offset: Int, limit: Int
    ): ResponseData<List<NewsData>> {
        return request {
            RetrofitClient.instance
                .reqApi
                .getBookmarks(accessToken, offset, limit)
        }
    }

    /**
     * This overload takes its token from preferences; the two-argument overload below takes a raw
     * one.
     */
    suspend fun getUserInfo(userId:String): UserInfo {
        val service=RetrofitClient.instance.reqApi
        // Sends the stored access token, which is empty unless the user is logged in.
        return service.getUserProfile(NmgApplication.instance.preferences.accessToken, userId, RetrofitClient.token)
    }

    /**
     * Profile read with an access token that is not stored (yet), as handed back by a login.
     */
    suspend fun getUserInfo(accessToken: String, userId: String): UserInfo {
        // The token must be raw: "abc" is sent as "Bearer abc", and a token that already starts
        // with "Bearer " would get the prefix twice.
        return RetrofitClient.instance.reqApi.getUserProfile("Bearer $accessToken", userId, RetrofitClient.token)
    }

    /**
     * Deletes the signed-in user's account, with the stored access token.
     */
    suspend fun deleteAccount(): StatusResult {
        // The account to delete is NmgApplication.instance.userId, not a parameter, so it is
        // whoever the app currently holds as its user.
        return RetrofitClient.instance.reqApi.deleteAccount(NmgApplication.instance.preferences.accessToken, NmgApplication.instance.userId, RetrofitClient.token)
    }

    /**
     * Needs only the device token, so it can run before any login.
     */
    suspend fun getUserId(deviceToken: String): UserIdInfo {
        return RetrofitClient.instance.reqApi.getUserId(deviceToken)
    }

    suspend fun getUserOptions(userId:String): List<CategoryData> {
        val service=RetrofitClient.instance.reqApi
        return service.getUserFavors(userId)
    }

    /**
     * The result is not stored here; a caller that saves it should store the access token with the
     * "Bearer " prefix, as refreshTokenIfExpired does.
     */
    suspend fun loginWithEmail(deviceToken:String,email:String,pwd:String): LoginResult {
        val service=RetrofitClient.instance.reqApi
        return service.login(deviceToken, email, pwd)
    }

    /**
     * type names the social provider and is passed through unchecked.
     */
    suspend fun loginWithSocial(deviceToken: String, type: String, socialToken:String): LoginResult {
        val service=RetrofitClient.instance.reqApi
        return service.socialLogin(deviceToken, type, socialToken)
    }

    /**
     * Only calls the server; the tokens in preferences stay until the caller clears them.
     */
    suspend fun logout(accessToken: String,deviceToken:String,refresh_token:String): StatusResult {
        val service=RetrofitClient.instance.reqApi
        return service.logout(accessToken, deviceToken, refresh_token)
    }

    /**
     * The caller supplies the token, and the old and new passwords are sent in that order.
     */
    suspend fun modifyPwd(accessToken:String,userId:String,oldPwd:String,newPwd:String): StatusResult {
        val service=RetrofitClient.instance.reqApi
        return service.changePassword(accessToken, userId, oldPwd, newPwd)
    }

    /**
     * Posts a comment without an item type, unlike the three-argument override below, which calls
     * postItemComment.
     */
    suspend fun postComment(detailId:String,msg:String): StatusResult {
        val service=RetrofitClient.instance.reqApi
        // Sends the stored access token, which is empty unless the user is logged in.
        return service.postComment(detailId,NmgApplication.instance.preferences.accessToken,RetrofitClient.token,msg)
    }

    /**
     * Links the push token to this device's token on the server; no access token is needed.
     */
    suspend fun relatedPushToken(deviceToken: String, pushToken:String): StatusResult {
        val service=RetrofitClient.instance.reqApi
        return service.registerPushToken(deviceToken, pushToken)
    }

    suspend fun getNotifications(to: Long) = RetrofitClient.reqApi.getNotifications(to)

    suspend fun readNotification(id: String) = RetrofitClient.reqApi.readNotification(id)

    suspend fun getInitInfo(): InitInfo {
        return RetrofitClient.instance.reqApi.getInitInfo()
    }

    suspend fun getFavorBgInfo(): FavorBgInfo {
        return RetrofitClient.instance.reqApi.getFavorBackground()
    }

    suspend fun getFavorOptions(): List<CategoryData> {
        return RetrofitClient.instance.reqApi.getFavors()
    }

    /**
     * Popular posts are public, so no token is sent.
     */
    suspend fun getHotArticles(): List<HotArticle> {
        return RetrofitClient.instance.reqApi.getPopularPosts()
    }

    suspend fun getHotKeywords(): List<HotKeyword> {
        return RetrofitClient.instance.reqApi.getHotKeywords()
    }

    suspend fun getSuggestions(keyword: String): List<HotKeyword> {
        return RetrofitClient.instance.reqApi.searchKeywords(keyword)
    }

    suspend fun getCategories(): ResponseData<List<CategoryData>> {
        return request {
            // Only a non-empty token takes the signed-in branch, and the refresh runs inside the
            // request block before the category call.
            if (NmgApplication.getInstance().preferences.accessToken.isEmpty() == false) {
                // expiredIn is compared in whole seconds, so with expiredIn 1000 and a clock
                // reading of 1001 s the token is refreshed before the category call.
                refreshTokenIfExpired()
                // Reads the token again after refreshTokenIfExpired so a refreshed value is the
                // one sent.
                RetrofitClient.instance.reqApi.getCategories(NmgApplication.getInstance().preferences.accessToken)
            } else
                RetrofitClient.instance.reqApi.getPublicCategories()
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

    /**
     * No access token is sent, since a user who forgot the password cannot sign in.
     */
    suspend fun forgetPwd(email: String): StatusResult {
        return requestMap {
            RetrofitClient
                .instance
                .reqApi
                .forgetPassword(email, false)
        }
    }

    /**
     * favorIds is one string sent as given; both branches send RetrofitClient.token, and only the
     * signed-in branch adds the access token after a refresh.
     */
    suspend fun addUserOptions(
        userId: String, favorIds: String
    ): StatusResult {
        return requestMap {
            if (NmgApplication.getInstance().preferences.accessToken.isEmpty() == false) {
                refreshTokenIfExpired()
                RetrofitClient
                    .instance
                    .reqApi
                    .setUserFavorsAuthorized(
                        NmgApplication.getInstance().preferences.accessToken,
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

    /**
     * Pages by page number and page size, unlike the offset paging used elsewhere.
     */
    suspend fun getVideos(page: Int, pageSize: Int): ResponseData<List<VideoData>> {
        return request { RetrofitClient.instance.reqApi.getVideos(page, pageSize) }
    }

    suspend fun getVideoById(videoId: String): VideoData {
        // The stored access token (empty unless logged in) gives the video's bookmark state.
        return requestMap { RetrofitClient.instance.reqApi.getVideoById(NmgApplication.instance.preferences.accessToken, videoId) }
    }

    suspend fun getPlayList(): PlayListWrapper {
        return requestMap { RetrofitClient.instance.reqApi.getPlayList() }
    }

    /**
     * One page of the playlist's videos from offset.
     */
    suspend fun getVideoByPlayList(offset: Int, playlistId: Int): ResponseData<List<VideoData>> {
        // The page size is fixed at 10, so callers step offset 0, 10, 20 to get successive pages.
        return request { RetrofitClient.instance.reqApi.getVideoByPlayList(NmgApplication.instance.preferences.accessToken, playlistId, offset, 10) }
    }

    override suspend fun getComments(
        detailId: String
    ): ResponseData<List<CommentInfo>> {
        // Offset 0 with Int.MAX_VALUE as the limit asks for every comment in one request, with no
        // paging.
        return request {
            RetrofitClient
                .instance
                .reqApi
                .getComments(detailId, 0, Int.MAX_VALUE)
        }
    }

    /**
     * Neither subscription call sends a token.
     */
    suspend fun getSubscriptionProducts() = RetrofitClient.reqApi.getSubscriptionProducts()
    suspend fun getSubscriptionPromotions() = RetrofitClient.reqApi.getSubscriptionPromotions()
    /** The signed-in user's purchases, limit rows from offset; sends the stored access token. */
    suspend fun getPurchaseHistory(offset: Int, limit: Int) =
        RetrofitClient.reqApi.getPurchaseHistory(NmgApplication.instance.preferences.accessToken, offset, limit)
    /**
     * Sends the stored token without checking its expiry first, unlike getNews.
     */
    suspend fun uploadReceipt(receipt: PurchaseReceipt) =
        RetrofitClient.reqApi.uploadReceipt(NmgApplication.instance.preferences.accessToken, receipt)
    /**
     * The magazine id is an Int and no token is sent.
     */
    suspend fun getMagazineDetail(id: Int) = RetrofitClient.reqApi.getMagazineDetail(id)

    /**
     * Shared-interface entry point that simply delegates to getDetailData.
     */
    override suspend fun fetchDetail(detailId: String): DetailData = getDetailData(detailId)

    /** Sends the stored access token, which is empty unless the user is logged in. */
    override suspend fun postComment(detailId: String, msg: String, type: String): StatusResult = requestMap {
        // type goes first and selects the kind of item; the message goes last.
        RetrofitClient.reqApi.postItemComment(type, detailId, NmgApplication.instance.preferences.accessToken, RetrofitClient.token, msg)
    }

    /**
     * The article that follows detailId among its neighbours (near_posts, narrowed by filterId), fetched with
     * filterId as its referring category.
     */
    override suspend fun fetchNextArticle(detailId: String, deviceToken: String, filterId: Int): NewsDetail = requestMap {
        // Neighbour ids come from the filtered list, so filterId narrows which post counts as
        // next.
        val ids = RetrofitClient.reqApi.getNearPostIdsFiltered(detailId, filterId)
        // With ids [5, 9, 12], detailId "9" is at index 1 and 12 is fetched; for "12" index 3 is
        // out of range, so ErrorMessageException is thrown; a detailId that is not a number throws
        // from toInt.
        val next = ids.getOrNull(ids.indexOf(detailId.toInt()) + 1) ?: throw ErrorMessageException("00505003", "沒有下一篇文章")
        // The next id goes back as a String, and filterId is passed again as the referring
        // category.
        RetrofitClient.reqApi.getPostDetailWithReferer(NmgApplication.instance.preferences.accessToken, next.toString(), filterId)
    }

    /**
     * Delegates to getBookMarkList, so both go through the same request wrapper.
     */
    override suspend fun fetchBookmarks(accessToken: String, offset: Int, limit: Int) = getBookMarkList(accessToken, offset, limit)

    override suspend fun fetchInAppLink(url: String, deviceToken: String): NMGInAppLinkData = getInAppLink(url, deviceToken)

    /**
     * The bubble call is wrapped in requestList and returns the bubbles as a plain list.
     */
    override suspend fun fetchBubbles(): List<Bubble> = requestList { RetrofitClient.instance.reqApi.getBubbles() }

    /**
     * page is passed straight to the carousel call, and the result comes back through requestList.
     */
    override suspend fun fetchCarousel(page: Int): List<CarouselData> = requestList { RetrofitClient.instance.reqApi.getCarousel(page) }
}
