/*
 * Handles taps on the image banner view: unless the app is in the background, it shows the
 * progress indicator, starts resolving the ad's click URL and sends CLICK to the ad's state
 * machine. The result arrives at the ClickUrlResolveListener built in the constructor.
 */
package ad.banner;

import android.view.View;

import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.deeplink.UrlResolveListener;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.image.ui.ImageAdView;

public final class ClickListener implements View.OnClickListener {

    public final ImageBannerPresenter presenter;
    public UrlResolveListener urlResolveListener;

    public ClickListener(final ImageBannerPresenter presenter) {
        this.presenter = presenter;
        this.urlResolveListener = new ClickUrlResolveListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (presenter.backgroundDetector.isAppInBackground()) {
            presenter.logger.info(LogDomain.AD, "skipping click event, because app is in background");
            return;
        }
        // The cast relies on this listener being attached only to an ImageAdView, as
        // getAdContentView does.
        ImageAdView view = (ImageAdView) v;
        view.showProgressIndicator(true);
        presenter.imageAd.resolveClickUrl(urlResolveListener);
        presenter.imageAd.onEvent(AdStateMachine.Event.CLICK);
    }
}
