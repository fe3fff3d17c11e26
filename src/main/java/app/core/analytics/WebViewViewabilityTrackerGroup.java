/*
 * Adds the two web-view calls to the tracker group, registering or updating the ad's WebView on
 * each tracker through the inherited dispatch, so they take the same path as the shared calls.
 */
package app.core.analytics;

import android.webkit.WebView;

import com.smaato.sdk.core.analytics.WebViewViewabilityTracker;

import java.util.List;

public final class WebViewViewabilityTrackerGroup extends ViewabilityTrackerGroup<WebViewViewabilityTracker>
        implements WebViewViewabilityTracker {

    public WebViewViewabilityTrackerGroup(List<WebViewViewabilityTracker> trackers) {
        super(trackers);
    }

    @Override
    public void registerAdView(WebView webView) {
        dispatch(tracker -> tracker.registerAdView(webView));
    }

    @Override
    public void updateAdView(WebView webView) {
        dispatch(tracker -> tracker.updateAdView(webView));
    }
}
