/*
 * Declares the Retrofit calls the app makes to the news API, one abstract suspend method per
 * request, whose annotations set the HTTP method, the relative path and where each argument goes:
 * path segment, query parameter, header, form field or body. Calls for a signed-in user take the
 * Authorization value from the caller, and several paths come in pairs, with and without that
 * header. List calls page either by offset and limit or by a page number, and some wrap the list
 * in ResponseData while others return it bare. Retrofit's create() builds the implementation, and
 * the base URL and converters come from that Retrofit instance.
 */
package app.network

import com.tormevia.nmg.data.dto.NotificationDTO
import com.tormevia.nmg.model.AdData
import com.tormevia.nmg.model.Bubble
import com.tormevia.nmg.model.CarouselData
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.CommentInfo
import com.tormevia.nmg.model.DetailData
import com.tormevia.nmg.model.NMGInAppLinkData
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
import com.tormevia.nmg.model.EmagazinePromotionInfo
import com.tormevia.nmg.model.PurchaseReceipt
import com.tormevia.nmg.model.magazine.MagazineDetail
import com.tormevia.nmg.model.subscrpition.History
import com.tormevia.nmg.model.subscrpition.UploadReceiptResult
import app.billing.subscription.data.Product
import retrofit2.http.Body
import com.tormevia.nmg.model.VideoData

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit endpoints of the news API.
 */
interface ApiService {

    /**
     * Every method here is a Kotlin suspend function: it returns the parsed body, and a failed
     * request throws (HttpException for a non-2xx status).
     */
    @GET("init")
    suspend fun getInitInfo(): InitInfo

    /**
     * Same path as getPublicCategories; the only difference is the Authorization header, and
     * an empty authToken is sent as an empty header.
     */
    @GET("categories")
    suspend fun getCategories(@Header("Authorization") authToken: String): ResponseData<List<CategoryData>>

    /**
     * Sends no Authorization header at all, for callers without a token; the response type is the
     * same as getCategories.
     */
    @GET("categories")
    suspend fun getPublicCategories(): ResponseData<List<CategoryData>>

    /**
     * Anonymous form of getPostsAuthorized: same path and query parameters, with no Authorization
     * header.
     */
    @GET("posts")
    suspend fun getPosts(@Query("filter_id") filterId: Int, @Query("offset") offset: Int): ResponseData<List<NewsData>>

    /**
     * Same request as getPosts, with the Authorization header added.
     */
    @GET("posts")
    suspend fun getPostsAuthorized(
            @Header("Authorization") authToken: String,
            @Query("filter_id") filterId: Int,
            @Query("offset") offset: Int
    ): ResponseData<List<NewsData>>

    /**
     * encoded = true puts detailId into the path exactly as given, so a '/' or '%' in it is not
     * escaped and changes the path; getPostDetailWithReferer has no such flag, so Retrofit escapes
     * those characters.
     */
    @GET("posts/{detail_id}")
    suspend fun getPostDetail(@Header("Authorization") authToken: String, @Path(value = "detail_id", encoded = true) detailId: String): NewsDetail

    /**
     * The same item as getPostDetail, read with the fields of a post and a video alike
     * (item_type tells which); an unknown id answers with error 00505003.
     */
    @GET("posts/{detail_id}")
    suspend fun getDetailData(@Header("Authorization") authToken: String, @Path(value = "detail_id", encoded = true) detailId: String): DetailData

    /** The page of the app a link inside an article stands for. */
    @GET("in_app_link")
    suspend fun getInAppLink(@Query("url") url: String, @Query("device_token") deviceToken: String): NMGInAppLinkData

    /**
     * Same resource as getPostDetail with referer_cat added as a query parameter; for detailId 123
     * and refererCat 5 the request is posts/123?referer_cat=5.
     */
    @GET("posts/{detail_id}")
    suspend fun getPostDetailWithReferer(@Header("Authorization") authToken: String, @Path("detail_id") detailId: String, @Query("referer_cat") refererCat: Int): NewsDetail

    /**
     * Returns a bare list of ids rather than ResponseData, and sends no Authorization header.
     */
    @GET("posts/{detail_id}/near_posts")
    suspend fun getNearPostIds(@Path("detail_id") detailId: String): List<Int>

    /**
     * Same path as getNearPostIds, with filter_id added to the query.
     */
    @GET("posts/{detail_id}/near_posts")
    suspend fun getNearPostIdsFiltered(@Path("detail_id") detailId: String, @Query("filter_id") filterId: Int): List<Int>

    @GET("posts/popularity")
    suspend fun getPopularPosts(): List<HotArticle>

    /**
     * Retrofit URL-encodes query values, so spaces and non-ASCII text in keyword need no escaping
     * by the caller.
     */
    @GET("posts/search")
    suspend fun searchPosts(@Query("keyword") keyword: String, @Query("offset") offset: Int): ResponseData<List<NewsData>>

    /**
     * Comments page by offset and limit, unlike getVideos and getCarousel, which take a page
     * number.
     */
    @GET("posts/{detail_id}/comments")
    suspend fun getComments(
            @Path("detail_id") detailId: String,
            @Query("offset") offset: Int,
            @Query("limit") limit: Int
    ): ResponseData<List<CommentInfo>>

    @FormUrlEncoded
    @POST("posts/{detail_id}/comments")
    suspend fun postComment(
            @Path("detail_id") detailId: String,
            @Header("Authorization") authToken: String,
            @Field("device_token") deviceToken: String,
            @Field("message") message: String
    ): StatusResult

    @GET("favors")
    suspend fun getFavors(): List<CategoryData>

    @GET("favors/background")
    suspend fun getFavorBackground(): FavorBgInfo

    @GET("ads/bottom_sticky")
    suspend fun getBottomAd(@Query("section") section: String): AdData

    /**
     * POSTs to the same init path that getInitInfo reads with GET; setup[push_token] is a single
     * form key, brackets included.
     */
    @FormUrlEncoded
    @POST("init")
    suspend fun registerPushToken(@Field("device_token") deviceToken: String, @Field("setup[push_token]") pushToken: String): StatusResult

    /** Notifications sent up to `to` (epoch ms), newest first, each with this device's read state. */
    @GET("notifications")
    suspend fun getNotifications(@Query("to") to: Long): List<NotificationDTO>

    /**
     * A POST with no body parameter, so Retrofit sends an empty request body.
     */
    @POST("notifications/{id}/read")
    suspend fun readNotification(@Path("id") id: String): StatusResult

    /**
     * Suggestions for the typed keyword; getHotKeywords takes no input and returns the same
     * element type.
     */
    @GET("keywords/suggestions")
    suspend fun searchKeywords(@Query("keyword") keyword: String): List<HotKeyword>

    @GET("keywords/popularity")
    suspend fun getHotKeywords(): List<HotKeyword>

    /**
     * A ResponseData-wrapped page of bookmarked posts, paged by offset and limit and sent with the
     * Authorization header.
     */
    @GET("bookmarks/posts")
    suspend fun getBookmarks(@Header("Authorization") authToken: String, @Query("offset") offset: Int, @Query("limit") limit: Int): ResponseData<List<NewsData>>

    /**
     * addBookmark and deleteBookmark act on the bookmarks/posts path, and the video pair on
     * bookmarks/videos; calling the wrong pair sends the id under the other path.
     */
    @FormUrlEncoded
    @POST("bookmarks/posts/{detail_id}")
    suspend fun addBookmark(@Header("Authorization") authToken: String, @Path("detail_id") detailId: String, @Field("device_token") deviceToken: String): StatusResult

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "bookmarks/posts/{detail_id}", hasBody = true)
    suspend fun deleteBookmark(@Header("Authorization") authToken: String, @Path("detail_id") detailId: String, @Field("device_token") deviceToken: String): StatusResult

    @FormUrlEncoded
    @POST("bookmarks/videos/{detail_id}")
    suspend fun addVideoBookmark(@Header("Authorization") authToken: String, @Path("detail_id") detailId: String, @Field("device_token") deviceToken: String): StatusResult

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "bookmarks/videos/{detail_id}", hasBody = true)
    suspend fun deleteVideoBookmark(@Header("Authorization") authToken: String, @Path("detail_id") detailId: String, @Field("device_token") deviceToken: String): StatusResult

    /**
     * page starts at 1.
     */
    @GET("videos")
    suspend fun getVideos(@Query("page") page: Int, @Query("page_size") pageSize: Int): ResponseData<List<VideoData>>

    @GET("videos/{video_id}")
    suspend fun getVideoById(@Header("Authorization") authToken: String, @Path("video_id") videoId: String): VideoData

    @GET("videos/playlists")
    suspend fun getPlayList(): PlayListWrapper

    /**
     * playlistId is an Int in the path, and paging is by offset and limit here, not by page and
     * page_size as in getVideos.
     */
    @GET("videos/playlists/{playlist_id}")
    suspend fun getVideoByPlayList(@Header("Authorization") authToken: String, @Path("playlist_id") playlistId: Int, @Query("offset") offset: Int, @Query("limit") limit: Int): ResponseData<List<VideoData>>

    /**
     * signUp, login and socialLogin all send device_token along with the credentials and return a
     * LoginResult.
     */
    @FormUrlEncoded
    @POST("auth/signup")
    suspend fun signUp(@Field("device_token") deviceToken: String, @Field("email") email: String, @Field("password") password: String): LoginResult

    @FormUrlEncoded
    @POST("auth/login")
    suspend fun login(@Field("device_token") deviceToken: String, @Field("email") email: String, @Field("password") password: String): LoginResult

    @FormUrlEncoded
    @POST("auth/social_login")
    suspend fun socialLogin(@Field("device_token") deviceToken: String, @Field("type") type: String, @Field("social_token") socialToken: String): LoginResult

    /**
     * Retrofit writes Boolean query values with toString, so showLogos true is sent as
     * show_logos=true.
     */
    @GET("auth/forget_password")
    suspend fun forgetPassword(@Query("email") email: String, @Query("show_logos") showLogos: Boolean): StatusResult

    /**
     * Takes two credentials: refreshHeader goes in the Authorization header and currentRefresh in
     * the refresh_token form field, and the caller fills both.
     */
    @FormUrlEncoded
    @POST("auth/refresh")
    suspend fun refreshToken(@Header("Authorization") refreshHeader: String, @Field("device_token") deviceToken: String, @Field("refresh_token") currentRefresh: String): LoginResult

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "auth/logout", hasBody = true)
    suspend fun logout(@Header("Authorization") authToken: String, @Field("device_token") deviceToken: String, @Field("refresh_token") refreshToken: String): StatusResult

    /**
     * device_token goes in the query here, while the write calls below send it as a form field.
     */
    @GET("users/{user_id}/profile")
    suspend fun getUserProfile(@Header("Authorization") authToken: String, @Path("user_id") userId: String, @Query("device_token") deviceToken: String): UserInfo

    /**
     * favorIds is a single String field, so the caller joins the ids into one value before the
     * call.
     */
    @FormUrlEncoded
    @POST("users/{user_id}/favors")
    suspend fun setUserFavors(@Path("user_id") userId: String, @Field("device_token") deviceToken: String, @Field("favor_ids") favorIds: String): StatusResult

    /**
     * Same request as setUserFavors, with the Authorization header added.
     */
    @FormUrlEncoded
    @POST("users/{user_id}/favors")
    suspend fun setUserFavorsAuthorized(@Header("Authorization") authToken: String, @Path("user_id") userId: String, @Field("device_token") deviceToken: String, @Field("favor_ids") favorIds: String): StatusResult

    /**
     * Deletes the account; the server drops its sessions too.
     */
    @DELETE("users/{user_id}")
    suspend fun deleteAccount(@Header("Authorization") authToken: String, @Path("user_id") userId: String, @Query("device_token") deviceToken: String): StatusResult

    /**
     * The user this device is signed in as; status 0 when none.
     */
    @GET("devices/{device_token}/user")
    suspend fun getUserId(@Path("device_token") deviceToken: String): UserIdInfo

    @GET("users/{user_id}/favors")
    suspend fun getUserFavors(@Path("user_id") userId: String): List<CategoryData>

    /**
     * A PUT with a form body that changes only nickname; the avatar goes through updateAvatar.
     */
    @FormUrlEncoded
    @PUT("users/{user_id}/profile")
    suspend fun updateProfile(@Header("Authorization") authToken: String, @Path("user_id") userId: String, @Field("device_token") deviceToken: String, @Field("nickname") nickname: String): StatusResult

    @FormUrlEncoded
    @PUT("users/{user_id}/avatar")
    suspend fun updateAvatar(@Header("Authorization") authToken: String, @Path("user_id") userId: String, @Field("device_token") deviceToken: String, @Field("avatar") avatar: String): StatusResult

    /**
     * A PATCH with form fields old_password and new_password; value = only sets the field key.
     */
    @FormUrlEncoded
    @PATCH("users/{user_id}/password")
    suspend fun changePassword(
            @Header("Authorization") authToken: String,
            @Path("user_id") userId: String,
            @Field(value = "old_password") oldPassword: String,
            @Field(value = "new_password") newPassword: String
    ): StatusResult

    /**
     * These products carry no store data; SubscriptionRepository.setSkuProduct joins them with SKU
     * details by product_id and drops those the store does not return.
     */
    @GET("subscriptions/products")
    suspend fun getSubscriptionProducts(): List<Product>

    @GET("subscriptions/promotions")
    suspend fun getSubscriptionPromotions(): List<EmagazinePromotionInfo>

    /**
     * Purchase history, paged by offset and limit and wrapped in ResponseData.
     */
    @GET("subscriptions/history")
    suspend fun getPurchaseHistory(@Header("Authorization") authToken: String, @Query("offset") offset: Int, @Query("limit") limit: Int): ResponseData<List<History>>

    /**
     * Not form-encoded: the Retrofit instance's converter writes the whole PurchaseReceipt as the
     * request body, with the Authorization header sent alongside.
     */
    @POST("subscriptions/receipts")
    suspend fun uploadReceipt(@Header("Authorization") authToken: String, @Body receipt: PurchaseReceipt): UploadReceiptResult

    /**
     * The magazine id is an Int in the path, unlike the String ids of posts and videos.
     */
    @GET("magazines/{id}")
    suspend fun getMagazineDetail(@Path("id") id: Int): MagazineDetail

    /** type "post" or "video": posts/{id}/comments or videos/{id}/comments. */
    @FormUrlEncoded
    @POST("{type}s/{item_id}/comments")
    suspend fun postItemComment(@Path("type") type: String, @Path("item_id") itemId: String, @Header("Authorization") authToken: String,
                                @Field("device_token") deviceToken: String, @Field("message") message: String): StatusResult

    @GET("bubbles")
    suspend fun getBubbles(): List<Bubble>

    /** page starts at 1; each page holds up to 3 banners. */
    @GET("carousel")
    suspend fun getCarousel(@Query("page") page: Int): List<CarouselData>
}
