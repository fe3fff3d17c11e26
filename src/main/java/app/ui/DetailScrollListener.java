/*
 * Runs two independent checks on each scroll of the detail view's scroll view. The first logs an
 * analytics event once the last child's bottom is reached while the detail view's left edge is at
 * 0, guarded by the view's isScrolledToBottom flag. The second keeps the deepest scroll fraction
 * in the view's maxScrollRatio and posts it on the event bus. Both values live on the
 * NewsDetailView, so they carry over between calls.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.tormevia.nmg.R;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.widget.NewsDetailView;

import app.prefs.AnalyticsTracker;
import common.base.util.helpers.SharedHelpers;

import org.greenrobot.eventbus.EventBus;

public final class DetailScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final NewsDetailView detailView;

    public DetailScrollListener(NewsDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public final void onScrollChanged() {
        if (detailView.getLeft() == 0) {
            View endView = ((ScrollView) detailView.findCachedView(R.id.sl_view)).getChildAt(((ScrollView) detailView.findCachedView(R.id.sl_view)).getChildCount() - 1);
            // diff is 0 only when viewport height plus scroll offset lands exactly on the last
            // child's bottom. For example, bottom 3000 with height 1800 and scrollY 1200.
            int diff = endView.getBottom() - (detailView.findCachedView(R.id.sl_view).getHeight() + detailView.findCachedView(R.id.sl_view).getScrollY());
            if (diff == 0) {
                if (!detailView.isScrolledToBottom) {
                    detailView.setScrollToBottom(true);
                    AnalyticsTracker.instance.logEvent("screen_height",
                            SharedHelpers.mapOf("id", detailView.getCurrentDetailId(),
                                    "title", detailView.getCurrentDetailTitle()));
                }
            }
        }
        if (((ScrollView) detailView.findCachedView(R.id.sl_view)).getChildCount() > 0) {
            // height is the scrollable range, the first child's height minus the viewport: 3000 -
            // 1800 = 1200.
            int height = ((ScrollView) detailView.findCachedView(R.id.sl_view)).getChildAt(0).getHeight() - detailView.findCachedView(R.id.sl_view).getHeight();
            int y = detailView.findCachedView(R.id.sl_view).getScrollY();
            if (height > 0 && y > 0 && y <= height) {
                // The ratio stays within (0, 1], so y 600 of 1200 gives 0.5. Math.max keeps the
                // largest value, so scrolling back up never lowers it, yet the event is still
                // posted with the unchanged ratio.
                detailView.maxScrollRatio = Math.max(detailView.maxScrollRatio, ((float) y / height));
                EventBus.getDefault().post(new NmgMessageEvent.ArticleScrolled(detailView.maxScrollRatio, detailView.findCachedView(R.id.sl_view).getWidth(), height));
            }
        }
    }
}
