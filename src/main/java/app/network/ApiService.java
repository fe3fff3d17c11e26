package app.network;

import com.tormevia.nmg.model.AdData;
import com.tormevia.nmg.model.CategoryData;
import com.tormevia.nmg.model.CommentInfo;
import com.tormevia.nmg.model.FavorBgInfo;
import com.tormevia.nmg.model.HotArticle;
import com.tormevia.nmg.model.HotKeyword;
import com.tormevia.nmg.model.InitInfo;
import com.tormevia.nmg.model.LoginResult;
import com.tormevia.nmg.model.NewsData;
import com.tormevia.nmg.model.NewsDetail;
import com.tormevia.nmg.model.ResponseData;
import com.tormevia.nmg.model.StatusResult;
import com.tormevia.nmg.model.UserInfo;

import java.util.List;

import kotlin.coroutines.Continuation;

import q.g0.k_2;
import q.g0.m_2;
import q.g0.t;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the news API.
 */
public interface ApiService {

    /**
     * Every method here is a Kotlin suspend function seen from Java: the trailing Continuation
     * receives the parsed body, and the Object return is either that result or the coroutine
     * suspension marker.
     */
    @GET("init")
    Object getInitInfo(Continuation<? super InitInfo> $completion);

    /**
     * Same path as getPublicCategories; the only difference is the Authorization header, and
     * Retrofit leaves the header out when authToken is null.
     */
    @GET("categories")
    Object getCategories(@Header("Authorization") String authToken, Continuation<? super ResponseData<? extends List<CategoryData>>> $completion);

    @GET("categories")
    Object getPublicCategories(Continuation<? super ResponseData<? extends List<CategoryData>>> $completion);

    @GET("posts")
    Object getPosts(@Query("filter_id") int filterId, @Query("offset") int offset, Continuation<? super ResponseData<? extends List<NewsData>>> $completion);

    /**
     * Authorized twin of getPosts; offset pages through results with no limit parameter, unlike
     * getComments and getBookmarks.
     */
    @GET("posts")
    Object getPostsAuthorized(
            @Header("Authorization") String authToken,
            @Query("filter_id") int filterId,
            @Query("offset") int offset,
            Continuation<? super ResponseData<? extends List<NewsData>>> $completion);

    /**
     * With encoded=true, existing percent sequences in detailId are kept as they are. A '?' inside
     * it still reaches the URL as %3F, which DeviceTokenInterceptor turns back into a query
     * separator for /posts/ URLs.
     */
    @GET("posts/{detail_id}")
    Object getPostDetail(@Path(value = "detail_id", encoded = true) String detailId, Continuation<? super NewsDetail> $completion);

    /**
     * Unlike getPostDetail, detailId here is encoded normally, so a '%' in it is escaped.
     */
    @GET("posts/{detail_id}")
    Object getPostDetailWithReferer(@Path("detail_id") String detailId, @Query("referer_cat") int refererCat, Continuation<? super NewsDetail> $completion);

    @GET("posts/{detail_id}/near_posts")
    Object getNearPostIds(@Path("detail_id") String detailId, Continuation<? super List<Integer>> $completion);

    @GET("posts/{detail_id}/near_posts")
    Object getNearPostIdsFiltered(@Path("detail_id") String detailId, @Query("filter_id") int filterId, Continuation<? super List<Integer>> $completion);

    @GET("posts/popularity")
    Object getPopularPosts(Continuation<? super List<HotArticle>> $completion);

    @GET("posts/search")
    Object searchPosts(@Query("keyword") String keyword, @Query("offset") int offset, Continuation<? super ResponseData<? extends List<NewsData>>> $completion);

    @GET("posts/{detail_id}/comments")
    Object getComments(
            @Path("detail_id") String detailId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            Continuation<? super ResponseData<? extends List<CommentInfo>>> $completion);

    @FormUrlEncoded
    @POST("posts/{detail_id}/comments")
    Object postComment(
            @Path("detail_id") String detailId,
            @Header("Authorization") String authToken,
            @Field("device_token") String deviceToken,
            @Field("message") String message,
            Continuation<? super StatusResult> $completion);

    @GET("favors")
    Object getFavors(Continuation<? super List<CategoryData>> $completion);

    @GET("favors/background")
    Object getFavorBackground(Continuation<? super FavorBgInfo> $completion);

    @GET("ads/bottom_sticky")
    Object getBottomAd(@Query("section") String section, Continuation<? super AdData> $completion);

    /**
     * Shares the init path with getInitInfo but as a form POST; the bracketed name
     * setup[push_token] is sent as one form key.
     */
    @FormUrlEncoded
    @POST("init")
    Object registerPushToken(@Field("device_token") String deviceToken, @Field("setup[push_token]") String pushToken, Continuation<? super StatusResult> $completion);

    @GET("keywords/suggestions")
    Object searchKeywords(@Query("keyword") String keyword, Continuation<? super List<HotKeyword>> $completion);

    @GET("keywords/popularity")
    Object getHotKeywords(Continuation<? super List<HotKeyword>> $completion);

    @GET("bookmarks/posts")
    Object getBookmarks(@Header("Authorization") String authToken, @Query("offset") int offset, @Query("limit") int limit, Continuation<? super ResponseData<? extends List<NewsData>>> $completion);

    @FormUrlEncoded
    @POST("bookmarks/posts/{detail_id}")
    Object addBookmark(@Header("Authorization") String authToken, @Path("detail_id") String detailId, @Field("device_token") String deviceToken, Continuation<? super StatusResult> $completion);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "bookmarks/posts/{detail_id}", hasBody = true)
    Object deleteBookmark(@Header("Authorization") String authToken, @Path("detail_id") String detailId, @Field("device_token") String deviceToken, Continuation<? super StatusResult> $completion);

    @FormUrlEncoded
    @POST("auth/signup")
    Object signUp(@Field("device_token") String deviceToken, @Field("email") String email, @Field("password") String password, Continuation<? super LoginResult> $completion);

    @FormUrlEncoded
    @POST("auth/login")
    Object login(@Field("device_token") String deviceToken, @Field("email") String email, @Field("password") String password, Continuation<? super LoginResult> $completion);

    @FormUrlEncoded
    @POST("auth/social_login")
    Object socialLogin(@Field("device_token") String deviceToken, @Field("type") String type, @Field("social_token") String socialToken, Continuation<? super LoginResult> $completion);

    /**
     * A GET, so the email travels in the query string; showLogos is written as true or false.
     */
    @GET("auth/forget_password")
    Object forgetPassword(@Query("email") String email, @Query("show_logos") boolean showLogos, Continuation<? super StatusResult> $completion);

    /**
     * The Authorization header here carries refreshHeader, and the refresh token also goes in the
     * form body.
     */
    @FormUrlEncoded
    @POST("auth/refresh")
    Object refreshToken(@Header("Authorization") String refreshHeader, @Field("device_token") String deviceToken, @Field("refresh_token") String currentRefresh, Continuation<? super LoginResult> $completion);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "auth/logout", hasBody = true)
    Object logout(@Header("Authorization") String authToken, @Field("device_token") String deviceToken, @Field("refresh_token") String refreshToken, Continuation<? super StatusResult> $completion);

    /**
     * device_token is passed as an explicit query parameter here rather than as a form field.
     */
    @GET("users/{user_id}/profile")
    Object getUserProfile(@Header("Authorization") String authToken, @Path("user_id") String userId, @Query("device_token") String deviceToken, Continuation<? super UserInfo> $completion);

    @FormUrlEncoded
    @POST("users/{user_id}/favors")
    Object setUserFavors(@Path("user_id") String userId, @Field("device_token") String deviceToken, @Field("favor_ids") String favorIds, Continuation<? super StatusResult> $completion);

    /**
     * Same endpoint as setUserFavors, adding only the Authorization header.
     */
    @FormUrlEncoded
    @POST("users/{user_id}/favors")
    Object setUserFavorsAuthorized(@Header("Authorization") String authToken, @Path("user_id") String userId, @Field("device_token") String deviceToken, @Field("favor_ids") String favorIds, Continuation<? super StatusResult> $completion);

    @GET("users/{user_id}/favors")
    Object getUserFavors(@Path("user_id") String userId, Continuation<? super List<CategoryData>> $completion);

    @FormUrlEncoded
    @k_2("users/{user_id}/profile")
    Object updateProfile(@Header("Authorization") String authToken, @Path("user_id") String userId, @Field("device_token") String deviceToken, @Field("nickname") String nickname, Continuation<? super StatusResult> $completion);

    @FormUrlEncoded
    @k_2("users/{user_id}/avatar")
    @t
    Object updateAvatar(@Header("Authorization") String authToken, @Path("user_id") String userId, @Field("device_token") String deviceToken, @Field("avatar") String avatarType, Continuation<? super StatusResult> $completion);

    @FormUrlEncoded
    @m_2("users/{user_id}/password")
    Object changePassword(
            @Header("Authorization") String authToken,
            @Path("user_id") String userId,
            @Field(value = "old_password") String oldPassword,
            @Field(value = "new_password") String newPassword,
            Continuation<? super StatusResult> $completion);
}
