/*
 * Fans each viewability tracker call out to a fixed list of trackers, so callers can treat many
 * trackers as one. Each public method wraps its call in a lambda and passes it to dispatch.
 * Dispatch hands a single pass over all trackers to Threads.runOnUi.
 */
package app.core.analytics;

import android.view.View;

import com.smaato.sdk.core.analytics.ViewabilityTracker;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.collections.Iterables;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.fi.Consumer;

import java.util.List;

public abstract class ViewabilityTrackerGroup<T extends ViewabilityTracker> implements ViewabilityTracker {

    public final List<T> trackers;

    public ViewabilityTrackerGroup(List<T> trackers) {
        this.trackers = Lists.toImmutableList(trackers);
    }

    private void forEachTracker(Consumer<T> trackerConsumer) {
        Iterables.forEach(trackers, trackerConsumer);
    }

    /**
     * Public so that subclasses can forward their own extra tracker methods the same way; the
     * consumer is applied once per tracker, within one task.
     */
    public final void dispatch(Consumer<T> trackerCall) {
        Threads.runOnUi(() -> forEachTracker(trackerCall));
    }

    @Override
    public final void registerFriendlyObstruction(View view) {
        dispatch(tracker -> tracker.registerFriendlyObstruction(view));
    }

    @Override
    public final void removeFriendlyObstruction(View view) {
        dispatch(tracker -> tracker.removeFriendlyObstruction(view));
    }

    @Override
    public final void startTracking() {
        dispatch(ViewabilityTracker::startTracking);
    }

    @Override
    public final void stopTracking() {
        dispatch(ViewabilityTracker::stopTracking);
    }

    @Override
    public final void trackImpression() {
        dispatch(ViewabilityTracker::trackImpression);
    }
}
