/*
 * Measures the time from construction until the player first reports a non-zero viewport. It sends
 * that time to the listener once, together with the video id of the current playlist item.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.PlaylistItemProperties;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.model.properties.ViewportProperties;
import com.garrobex.mobile.sdk.player.model.properties.VoidVideoProperties;

public final class StartupTimeTracker implements PlayerStateObserver {

    public interface StartupListener {

        void onStart();

        void onViewportReady(int width, int height, long startupTimeMs, String videoId);
    }

    public long startMillis;
    public boolean reported;
    public StartupTimeTracker.StartupListener listener;

    /**
     * Construction starts the clock and calls onStart right away.
     */
    public StartupTimeTracker(StartupListener listener) {
        this.listener = listener;
        startMillis = System.currentTimeMillis();
        listener.onStart();
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {

        // The id comes from video, else from voidVideo, and stays null when neither is set.
        String videoId = null;
        if (properties.playlistItem.video != null) {
            videoId = properties.playlistItem.video.uniqueVideoId;
        } else if (properties.playlistItem.voidVideo != null) {
            videoId = properties.playlistItem.voidVideo.uniqueVideoId;
        }

        if (!reported && (properties.viewport.width != 0 || properties.viewport.height != 0)) {
            final long endMillis = System.currentTimeMillis();
            // startMillis is replaced by the elapsed time; for example, constructed at 1000 and
            // sized at 1750 gives 750. The reported flag keeps this from running again.
            startMillis = endMillis - startMillis;
            listener.onViewportReady(properties.viewport.width, properties.viewport.height, startMillis, videoId);
            reported = true;
        }
    }
}
