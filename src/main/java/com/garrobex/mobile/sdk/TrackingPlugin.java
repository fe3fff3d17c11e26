/*
 * Builds the analytics pipeline for each video provider response. It creates an AnalyticsSender
 * over the transport and a TrackingHub with that response's tracking context, a formatter, a clock
 * and the config. The same hub is passed to each of the nine observers as its listener, so all
 * their reports go through one hub.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.Plugin;
import com.garrobex.mobile.sdk.player.VideoProviderResponse;

public final class TrackingPlugin implements Plugin {

    public final EventTransport bridge;
    public final TrackingConfig config;

    public TrackingPlugin(EventTransport bridge, TrackingConfig config) {
        this.bridge = bridge;
        this.config = config;
    }

    @Override
    public final PlayerStateObserver[] provideObservers(VideoProviderResponse response) {

        final AnalyticsSender sender = new AnalyticsSender(bridge);
        final TrackingHub hub = new TrackingHub(sender, response.trackingContext, new EventFormatter(), new SystemClock(), config);
        // Each call creates a fresh hub and fresh observers, so no tracker state carries over
        // between responses.
        return new PlayerStateObserver[]{
                new QuartileTracker(hub),
                new PercentageTracker(hub),
                new StreamStartTracker(hub),
                new SessionChangeTracker(hub),
                new VideoChangeTracker(hub),
                new StartupTimeTracker(hub),
                new PlaybackStartTracker(hub),
                new PlaybackTimeTracker(hub),
                new PlayerErrorTracker(hub)
        };
    }

}
