/*
 * Sends one playback-start report per session once playback duration reaches 3000 ms, including
 * the buffering time gathered before that point. Each update feeds the video's buffering flag into
 * an interval tracked by bufferingStart and bufferingMillis. A new session id resets the reported
 * flag and both buffering fields.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public final class PlaybackStartTracker implements PlayerStateObserver {

    public long bufferingMillis;
    public long bufferingStart;
    public String sessionId;
    public boolean reported;
    public PlaybackStartListener listener;

    public interface PlaybackStartListener {
        void onPlaybackStarted(int currentVideo, String videoId, int buffering, int startTimeSeconds, Double bitrate, boolean isMuted);
    }

    public PlaybackStartTracker(PlaybackStartListener listener) {
        this.reported = false;
        this.listener = listener;
    }

    /**
     * A bufferingStart of zero means no interval is open; a repeated true keeps the original
     * start, and a false adds the interval to the total.
     */
    private void trackBuffering(long currentTime, boolean isBuffering) {
        if (isBuffering) {
            if (bufferingStart == 0) {
                bufferingStart = currentTime;
            }
        } else {
            if (bufferingStart != 0) {
                bufferingMillis += currentTime - bufferingStart;
                bufferingStart = 0;
            }
        }
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {
        VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        if (!properties.session.id.equals(sessionId)) {
            sessionId = properties.session.id;
            reported = false;
            bufferingMillis = 0;
            bufferingStart = 0;
        }

        if (properties.viewState == Properties.ViewState.Ad) {
            // During ads any open buffering interval is closed, so ad time is not counted as
            // buffering.
            trackBuffering(System.currentTimeMillis(), false);
            return;
        }

        trackBuffering(System.currentTimeMillis(), video.isBuffering);

        if (reported || properties.session.playbackDuration < 3000) {
            return;
        }
        // Closes an interval that is still open at report time, so the reported buffering includes
        // it.
        trackBuffering(System.currentTimeMillis(), false);

        // For example, an hlsBitrate of 2500000 gives 2500.0; zero or a negative value gives null.
        final Double bitrate = video.hlsBitrate > 0 ? video.hlsBitrate / 1000d : null;

        final long millis;

        if (video.isStatic && video.time != null) {
            millis = video.time.current;
        } else {
            millis = properties.session.playbackDuration;
        }

        // Start time is truncated to whole seconds; for example, 4750 ms gives 4.
        listener.onPlaybackStarted(properties.playlist.currentIndex, video.uniqueVideoId, (int) bufferingMillis, (int) ((float) millis / 1000), bitrate, properties.isMuted);
        reported = true;
    }
}
