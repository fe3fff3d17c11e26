/*
 * Wraps a Firebase Analytics handle so that screens, user properties and named app events are
 * recorded through one object. Each tracking method packs its arguments into a Bundle of string
 * values and passes it to logEvent, the only method here that sends events to Firebase. Calls that
 * touch Firebase first check the handle for null, so a tracker built with a null handle still runs
 * and only writes to Logcat. The static instance starts null and must be assigned before callers
 * such as the share helper read it.
 */
package app.prefs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tormevia.nmg.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.HttpUrl;

/**
 * Analytics Tracker
 */
public final class AnalyticsTracker {

    /**
     * Nothing in this class assigns the shared tracker, so it stays null until it is set from
     * outside.
     */
    public static AnalyticsTracker instance = null;
    public final String tag;
    /**
     * May be null; every method checks it again before use instead of failing.
     */
    public FirebaseAnalytics firebaseAnalytics;

    public final void setDeviceToken(String deviceToken) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty("device_token", deviceToken);
        }
    }

    /**
     * A null user sets both user properties to null, which clears them so that earlier values do
     * not stay attached to later events.
     */
    public final void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty("user_id", userInfo.getUser_id());
            }
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty("nmgone_id", userInfo.getNmg_id());
            }
        } else {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty("user_id", null);
            }
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setUserProperty("nmgone_id", null);
            }
        }
    }

    public final void trackScreen(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        }
    }

    public final void setUserId(String userId) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(userId);
        }
    }

    public AnalyticsTracker(FirebaseAnalytics firebaseAnalytics) {
        this.tag = "AppAnalytics";
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Writes to Logcat even when the Firebase handle is null, so the event is still visible
     * without analytics.
     */
    public final void logEvent(String eventName, Bundle info) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, info);
        }
        Log.d(tag, "Event: " + eventName + ", Bundle: " + info);
    }

    public final void trackDirectOpen(String pushType) {
        Bundle bundle = new Bundle();
        bundle.putString("source", pushType);
        logEvent("direct_open", bundle);
    }

    public final void trackPushNotification(String pushTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("title", pushTitle);
        logEvent("push_notification", bundle);
    }

    /**
     * The numeric post id is stored as its decimal string, so 42 becomes "42", matching the string
     * id that trackBookmarkRemove takes.
     */
    public final void trackBookmarkAdd(int postId, String postTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(postId));
        bundle.putString("title", postTitle);
        logEvent("bookmark_add", bundle);
    }

    public final void trackBookmarkRemove(String postId, String postTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("id", postId);
        bundle.putString("title", postTitle);
        logEvent("bookmark_remove", bundle);
    }

    /**
     * fromPush is stored as the string "true" or "false" because every value in these bundles is a
     * string.
     */
    public final void trackArticleView(String id, String website, String title, String postId, boolean fromPush) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("website", website);
        bundle.putString("title", title);
        bundle.putString("post_id", postId);
        bundle.putString("from_push", String.valueOf(fromPush));
        logEvent("article_view", bundle);
    }

    public final void trackVideoView(String videoId, String articleId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("video_id", videoId);
        bundle.putString("id", articleId);
        bundle.putString("title", title);
        logEvent("video_view", bundle);
    }

    /**
     * Categories are joined with commas, so ["news", "sport"] gives "news,sport"; an empty list
     * gives an empty string.
     */
    public final void trackPushNotificationOpened(String id, String title, java.util.List<String> categories) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putString("category", android.text.TextUtils.join(",", categories));
        logEvent("push_notification_open", bundle);
    }

    /**
     * progress is the deepest scroll ratio reached (0 to 1) on a content of width x height px.
     */
    public final void trackArticleCompletion(String id, String title, float progress, int contentWidth, int contentHeight) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", title);
        // progress is sent in its float string form, so 0.75f gives "0.75", and the size as width
        // x height, so 1080 and 4200 give "1080x4200".
        bundle.putString("progress", String.valueOf(progress));
        bundle.putString("content_size", contentWidth + "x" + contentHeight);
        logEvent("article_completion", bundle);
    }

    public final void trackAppBounceRate(String time) {
        Bundle bundle = new Bundle();
        bundle.putString("time", time);
        logEvent("app_bounce_rate", bundle);
    }

    public final void trackArticleBounceRate(String time) {
        Bundle bundle = new Bundle();
        bundle.putString("time", time);
        logEvent("article_bounce_rate", bundle);
    }

    /**
     * The url value keeps only scheme, host and decoded path, dropping port, query and fragment.
     * Each of the four utm parameters is copied, with an empty string for any that is missing, and
     * a string HttpUrl cannot parse logs nothing.
     */
    public final void trackCustomCampaign(String deeplink) {
        try {
            String campaignValue = "";
            String sourceValue = "";
            String mediumValue = "";
            String contentValue = "";

            Bundle bundle = new Bundle();

            HttpUrl httpUrl = HttpUrl.parse(deeplink);
            if (httpUrl != null) {
                // URLDecoder turns %20 escapes and '+' characters in the path into spaces.
                bundle.putString("url", httpUrl.scheme() + "://" + httpUrl.host() + URLDecoder.decode(httpUrl.encodedPath(), "UTF-8"));

                CharSequence query = httpUrl.query();
                // Without a query, every utm value keeps its empty default, and the event is still
                // logged.
                if (query != null && query.length() != 0) {
                    campaignValue = httpUrl.queryParameter("utm_campaign");
                    if (campaignValue == null) {
                        campaignValue = "";
                    }
                    sourceValue = httpUrl.queryParameter("utm_source");
                    if (sourceValue == null) {
                        sourceValue = "";
                    }
                    mediumValue = httpUrl.queryParameter("utm_medium");
                    if (mediumValue == null) {
                        mediumValue = "";
                    }
                    contentValue = httpUrl.queryParameter("utm_content");
                    if (contentValue == null) {
                        contentValue = "";
                    }
                }

                bundle.putString("campaign", campaignValue);
                bundle.putString("source", sourceValue);
                bundle.putString("medium", mediumValue);
                bundle.putString("content", contentValue);
                logEvent("custom_campaign", bundle);
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected; the checked
            // exception is rethrown unchanged instead of being declared.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original exception object is thrown as
        // is; the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
