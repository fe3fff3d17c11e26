/*
 * Fires one stream-start report per session, once the stream is playing, no ad url is set and the
 * viewport has a size. The report carries the playlist index, viewport size and video id.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.model.properties.ViewportProperties;

public final class StreamStartTracker implements PlayerStateObserver {

    public interface StreamStartListener {
        void onStreamStarted(int currentVideo, int width, int height, String videoId);
    }

    public String sessionId;
    public StreamStartTracker.StreamStartListener listener;

    public StreamStartTracker(StreamStartListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {

        VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        // The stored id changes only when a report fires, so updates that fail the conditions
        // below keep being checked for the same session.
        if (properties.session.id.equals(sessionId)) {
            return;
        }

        if (video.isVideoStreamPlaying && properties.ad.url == null && (properties.viewport.width != 0 || properties.viewport.height != 0)) {
            sessionId = properties.session.id;
            listener.onStreamStarted(properties.playlist.currentIndex, properties.viewport.width, properties.viewport.height, video.uniqueVideoId);
        }
    }

}
