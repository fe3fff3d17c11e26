/*
 * Receives the outcome of the click URL resolution that ClickListener starts and moves both
 * outcomes onto the UI thread. On success it runs the resolved action with the ad view's context
 * and hides the progress indicator. On failure it logs, reports onAdError and hides the indicator.
 */
package ad.banner;

import android.content.Context;

import com.smaato.sdk.core.deeplink.UrlResolveListener;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.fi.Consumer;

public final class ClickUrlResolveListener implements UrlResolveListener {

    public ClickListener clickListener;

    public ClickUrlResolveListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onSuccess(final Consumer<Context> urlResolveAction) {
        Threads.runOnUi(() -> onResolved(urlResolveAction));
    }

    private void onResolved(final Consumer<Context> urlResolveAction) {
        // If the view has been collected or cleared by onDestroy, the resolved action is not run
        // at all.
        Objects.onNotNull(clickListener.presenter.adViewRef.get(), adView -> {
            urlResolveAction.accept(adView.getContext());
            adView.showProgressIndicator(false);
        });
    }

    @Override
    public final void onError() {
        Threads.runOnUi(this::onResolveFailed);
    }

    private void onResolveFailed() {
        clickListener.presenter.logger.error(LogDomain.AD, "The url seems to be invalid");
        Objects.onNotNull(clickListener.presenter.listenerRef.get(), it -> it.onAdError(clickListener.presenter));
        // On failure the listener is told first, then the view is handed to
        // HideProgressConsumer.
        Objects.onNotNull(clickListener.presenter.adViewRef.get(), HideProgressConsumer.INSTANCE);
    }
}
