/*
 * Presents a loaded ImageAd as a banner by linking the ad's state, TTL and impression callbacks to
 * a weakly held BannerAdPresenter.Listener and building the ImageAdView to display. The initialize
 * method sends INITIALISE. getAdContentView creates the view with a ClickListener, sends
 * ADDED_ON_SCREEN when the view attaches, and starts a visibility tracker whose callback sends
 * IMPRESSION. onDestroy sends DESTROY, stops URL resolving, destroys the tracker and clears both
 * weak references. ClickListener and ClickUrlResolveListener read the logger, detector, ad and
 * references directly from this object.
 */
package ad.banner;

import android.content.Context;
import android.view.View;

import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdStateMachine;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.BaseAdPresenter;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.tracker.VisibilityTracker;
import com.smaato.sdk.core.tracker.VisibilityTrackerCreator;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.Metadata;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.image.ad.ImageAd;
import com.smaato.sdk.image.ui.ImageAdView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public final class ImageBannerPresenter extends BaseAdPresenter implements BannerAdPresenter {

    public final Logger logger;
    public final VisibilityTrackerCreator trackerCreator;
    public final AppBackgroundDetector backgroundDetector;
    public final AtomicReference<VisibilityTracker> trackerRef = new AtomicReference<>();

    public final ImageAd imageAd;

    /**
     * Both start empty, so get() returns null until getAdContentView or setListener runs; they are
     * replaced rather than updated, and onDestroy clears them.
     */
    public WeakReference<ImageAdView> adViewRef = new WeakReference<>(null);
    public WeakReference<BannerAdPresenter.Listener> listenerRef = new WeakReference<>(null);

    public ImageBannerPresenter(final Logger logger,
                                final ImageAd imageAd,
                                final VisibilityTrackerCreator trackerCreator,
                                final AppBackgroundDetector appBackgroundDetector) {
        super(imageAd);
        this.logger = Objects.requireNonNull(logger);
        this.imageAd = Objects.requireNonNull(imageAd);
        this.trackerCreator = Objects.requireNonNull(trackerCreator);
        this.backgroundDetector = Objects.requireNonNull(appBackgroundDetector);

        // The lambda is kept in a field so that onStateChanged can pass the same object to
        // removeStateListener on TO_BE_DELETED, and it must be set before addStateListener below.
        stateListener = (oldState, newState, metadata) -> onStateChanged(imageAd, logger, oldState, newState, metadata);

        imageAd.addStateListener(stateListener);
        // ttlListener is already non-null here because field initializers run before the
        // constructor body.
        imageAd.addTtlListener(ttlListener);
        imageAd.setOnImpressionTriggered(this::onImpressionTriggered);
    }

    private void onImpressionTriggered() {
        Objects.onNotNull(listenerRef.get(), this::notifyImpressed);
    }

    private void onStateChanged(final ImageAd imageAd, final Logger logger, final AdStateMachine.State oldState, final AdStateMachine.State newState, final Metadata metadata) {
        // Only CLICKED and TO_BE_DELETED act; the other listed states are ignored, and any state
        // not listed is logged as an error.
        switch (newState) {
            case INIT:
            case ON_SCREEN:
            case IMPRESSED:
            case COMPLETE:
            case CREATED:
                break;
            case CLICKED:
                Objects.onNotNull(listenerRef.get(), listener -> listener.onAdClicked(this));
                break;
            case TO_BE_DELETED:
                // After the ad is marked for deletion, removing the listener stops further state
                // callbacks, including CLICKED notifications.
                imageAd.removeStateListener(stateListener);
                break;
            default:
                logger.error(LogDomain.AD, "Unexpected type of new state: %s", newState);
                break;
        }
    }

    public StateMachine.Listener<AdStateMachine.State> stateListener;

    public AdInteractor.TtlListener ttlListener = this::onTtlInteractor;

    @Override
    public final void setListener(final BannerAdPresenter.Listener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public final void initialize() {
        imageAd.onEvent(AdStateMachine.Event.INITIALISE);
    }

    @Override
    public final AdContentView getAdContentView(final Context context) {
        final ImageAdView imageAdView = ImageAdView
                .create(context, imageAd.getAdObject(),
                        new ClickListener(this));
        adViewRef = new WeakReference<>(imageAdView);
        // Sends ADDED_ON_SCREEN on each attach until the first detach, where the listener removes
        // itself, so a reattach after that sends nothing.
        imageAdView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
                imageAd.onEvent(AdStateMachine.Event.ADDED_ON_SCREEN);
            }

            @Override
            public void onViewDetachedFromWindow(final View v) {
                v.removeOnAttachStateChangeListener(this);
            }
        });
        // The tracker's callback only sends IMPRESSION to the ad; the host listener hears
        // onAdImpressed separately, through the impression callback set in the constructor.
        final VisibilityTracker tracker = trackerCreator.createTracker(imageAdView, this::fireImpression);
        trackerRef.set(tracker);
        return imageAdView;
    }

    private void fireImpression() {
        imageAd.onEvent(AdStateMachine.Event.IMPRESSION);
    }

    @Override
    public final void onDestroy() {
        // Once the references below are cleared, any later ClickUrlResolveListener callback finds
        // no view or listener and skips them.
        imageAd.onEvent(AdStateMachine.Event.DESTROY);
        imageAd.stopUrlResolving();
        Objects.onNotNull(trackerRef.get(), this::destroyTracker);
        adViewRef.clear();
        listenerRef.clear();
    }

    private void onTtlInteractor(final AdInteractor adInteractor) {
        Objects.onNotNull(listenerRef.get(), this::notifyTtlExpired);
    }

    /**
     * Setting trackerRef to null afterwards means a second onDestroy finds nothing and does not
     * destroy the tracker again.
     */
    private void destroyTracker(VisibilityTracker visibilityTracker) {
        visibilityTracker.destroy();
        trackerRef.set(null);
    }

    private void notifyImpressed(BannerAdPresenter.Listener listener) {
        listener.onAdImpressed(this);
    }

    private void notifyTtlExpired(BannerAdPresenter.Listener listener) {
        listener.onTTLExpired(this);
    }
}
