/*
 * On every global layout pass, decides whether the soft keyboard is showing. It does this by
 * comparing the screen height with the bottom of the visible window frame, and shows the cover
 * area in place of the ad area while the keyboard is open.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tormevia.nmg.R;
import com.tormevia.nmg.widget.NewsDetailView;

public final class DetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NewsDetailView detailView;

    public DetailLayoutListener(NewsDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public final void onGlobalLayout() {
        Rect r = new Rect();
        // 100dp converted to pixels
        int keyboard = (int) (detailView.getContext().getResources().getDisplayMetrics().density * 100.0F + 0.5F);

        detailView.findCachedView(R.id.detail_root).getWindowVisibleDisplayFrame(r);

        // A gap over the threshold counts as open. With heightPixels 2000 and r.bottom 1200, the
        // gap of 800 exceeds 263.
        boolean isOpened = detailView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom > keyboard;
        if (isOpened) {
            detailView.findCachedView(R.id.rl_ad_view).setVisibility(View.GONE);
            detailView.findCachedView(R.id.rl_cover).setVisibility(View.VISIBLE);
        } else {
            detailView.findCachedView(R.id.rl_ad_view).setVisibility(View.VISIBLE);
            detailView.findCachedView(R.id.rl_cover).setVisibility(View.GONE);
        }
    }
}
