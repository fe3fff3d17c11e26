/*
 * Opens the system share chooser for plain text and records each share by logging share_record and
 * share_frequency through the analytics tracker. When the share goes through share, a further
 * share event with the post id, item and screen path is logged through the tracking manager.
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormevia.nmg.utils.TrackingManager;

/**
 * ShareHelper
 */
public final class ShareHelper {
    /**
     * Shares the article url under its share title (the title when there is none), then logs the
     * share with the serialized item and the screen path.
     */
    public static final void share(Context context, String url, String id, String postId, String title, String item, String shareTitle, String path) {
        // A null or empty share title falls back to the article title, which then becomes the
        // subject.
        shareContent(context, url, id, shareTitle != null && !shareTitle.isEmpty() ? shareTitle : title);
        Bundle params = new Bundle();
        params.putString("post_id", postId);
        params.putString("item", item);
        TrackingManager.getInstance().logEvent("share", params, path);
    }

    public static final void shareContent(Context context, String content, String id, String title) {
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");

        share.putExtra("android.intent.extra.TEXT", content);
        share.putExtra("android.intent.extra.SUBJECT", title);

        // The chooser title is a fixed label, and the events below are logged once the chooser
        // starts, whatever the user then picks.
        context.startActivity(Intent.createChooser(share, "分享"));

        Bundle params = new Bundle();
        params.putString("id", id);
        params.putString("title", title);
        AnalyticsTracker.instance.logEvent("share_record", params);

        AnalyticsTracker.instance.logEvent("share_frequency", new Bundle());
    }
}
