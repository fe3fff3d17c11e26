/*
 * Routes ad load results and later ad lifecycle events to publisher EventListeners, keyed by
 * string tokens. A load token maps weakly to a listener. When a load completes, that token entry
 * is removed. If the presenter is valid, a new ad id from the UUID supplier is registered for the
 * same listener and the ad is stored against it. Events posted under an ad id are queued on the UI
 * thread and flushed in arrival order once both the listener and its ad are reachable.
 */
package interstitial.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.fi.Supplier;
import com.smaato.sdk.interstitial.AdEvent;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class InterstitialEventDispatcher {

    /**
     * A LinkedHashSet per ad id keeps pending events in arrival order and drops an event equal to
     * one still pending.
     */
    @NonNull
    public final Map<String, LinkedHashSet<AdEvent>> eventQueues;

    /**
     * Values are weak references, so this map does not keep a listener alive; once it is
     * collected, lookups return null and events for it are dropped.
     */
    @NonNull
    public final Map<String, WeakReference<EventListener>> listeners;

    /**
     * Weakly keyed by listener and holding one ad per listener, so a later successful load for the
     * same listener replaces the earlier ad.
     */
    @NonNull
    public final WeakHashMap<EventListener, InterstitialAd> ads;

    @NonNull
    public final AdFactory adFactory;

    /**
     * Each call yields the identity of a new ad; its string form becomes the ad id under which
     * events are later posted.
     */
    @NonNull
    public final Supplier<UUID> uuidSupplier;

    public InterstitialEventDispatcher(@NonNull Map<String, LinkedHashSet<AdEvent>> eventQueues,
                                       @NonNull Map<String, WeakReference<EventListener>> listeners,
                                       @NonNull WeakHashMap<EventListener, InterstitialAd> ads,
                                       @NonNull AdFactory adFactory,
                                       @NonNull Supplier<UUID> uuidSupplier) {
        this.eventQueues = Objects.requireNonNull(eventQueues);
        // Only this map is wrapped for synchronized access; eventQueues and ads are used exactly
        // as passed in.
        this.listeners = Collections.synchronizedMap(Objects.requireNonNull(listeners));
        this.ads = Objects.requireNonNull(ads);
        this.adFactory = Objects.requireNonNull(adFactory);
        this.uuidSupplier = Objects.requireNonNull(uuidSupplier);
    }

    public static void notifyAdLoaded(InterstitialEventDispatcher dispatcher, String token,
                                      InterstitialAdPresenter presenter) {
        dispatcher.deliverLoadedAd(token, presenter);
    }

    public static void notifyLoadFailed(InterstitialEventDispatcher dispatcher, String token,
                                        InterstitialRequestError requestError) {
        dispatcher.deliverLoadError(token, requestError);
    }

    private void deliverLoadedAd(@NonNull String token, @NonNull InterstitialAdPresenter presenter) {
        EventListener listener = getListener(token);
        if (listener == null) {
            return;
        }
        // Removing the load token means each token delivers at most one load result; a second
        // result for it finds no listener and is ignored.
        listeners.remove(token);
        if (presenter.isValid()) {
            UUID adUUID = uuidSupplier.get();
            String adId = adUUID.toString();
            InterstitialAd ad = new InterstitialAdImpl(adUUID, adId, presenter, adFactory, listener);
            // Re-registering the listener under the new ad id lets postEventToUi calls with that
            // id reach it.
            listeners.put(adId, new WeakReference<>(listener));
            ads.put(listener, ad);
            listener.onAdLoaded(ad);
        } else {
            // An invalid presenter becomes a CREATIVE_RESOURCE_EXPIRED load failure, and no ad or
            // ad id is created.
            InterstitialRequestError expired = new InterstitialRequestError(
                    InterstitialError.CREATIVE_RESOURCE_EXPIRED,
                    presenter.getPublisherId(),
                    presenter.getAdSpaceId()
            );
            listener.onAdFailedToLoad(expired);
        }
    }

    private void deliverLoadError(@NonNull String token, @NonNull InterstitialRequestError requestError) {
        EventListener listener = getListener(token);
        if (listener == null) {
            return;
        }
        listeners.remove(token);
        listener.onAdFailedToLoad(requestError);
    }

    public final void postEventToUi(@NonNull String token, @NonNull AdEvent event) {
        // Dispatching on the UI thread keeps listener callbacks and all queue handling on that one
        // thread.
        Threads.runOnUi(() -> dispatchEvent(token, event));
    }

    private void dispatchEvent(String adId, AdEvent event) {
        // Events for an unknown id or a collected listener are dropped without being queued.
        if (getListener(adId) == null) {
            return;
        }

        // Events are queued per ad id and flushed once an ad is bound to the listener.
        LinkedHashSet<AdEvent> queue = eventQueues.get(adId);
        if (queue == null) {
            queue = new LinkedHashSet<>();
            eventQueues.put(adId, queue);
        }
        queue.add(event);

        EventListener listener = getListener(adId);
        if (listener == null) {
            return;
        }

        // With no ad bound yet, the event stays queued until a later dispatch for this id finds
        // one.
        InterstitialAd ad = ads.get(listener);
        if (ad == null) {
            return;
        }

        Set<AdEvent> eventSet = eventQueues.get(adId);
        if (eventSet == null) {
            return;
        }

        // Iterating a copy allows removal from the live set inside the loop. Each event is removed
        // before its callback runs, so an event is never delivered twice.
        for (AdEvent e : new ArrayList<>(eventSet)) {
            eventSet.remove(e);
            switch (e.getType()) {
                case IMPRESS:
                    listener.onAdImpression(ad);
                    break;
                case CLICK:
                    listener.onAdClicked(ad);
                    break;
                case ERROR:
                    // Only ERROR events read their content, which must be an InterstitialError.
                    listener.onAdError(ad, (InterstitialError) e.getContent());
                    break;
                case OPEN:
                    listener.onAdOpened(ad);
                    break;
                case CLOSE:
                    listener.onAdClosed(ad);
                    break;
                case TTL_EXPIRED:
                    listener.onAdTTLExpired(ad);
                    break;
                default:
                    // The offending event has already been removed, while any events after it stay
                    // queued.
                    throw new IllegalArgumentException("Unexpected AdEvent");
            }
        }
    }

    @Nullable
    public final EventListener getListener(String token) {
        WeakReference<EventListener> ref = listeners.get(token);
        return ref != null ? ref.get() : null;
    }

    public final void publishEvent(@NonNull String token, AdEvent.a_2 type) {
        // The event content is Whatever.INSTANCE, which dispatchEvent reads only for ERROR events.
        AdEvent event = new AdEvent(type, Whatever.INSTANCE);
        postEventToUi(token, event);
    }
}
