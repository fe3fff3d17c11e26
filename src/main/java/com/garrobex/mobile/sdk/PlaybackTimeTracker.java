/*
 * Emits a playback tick every 20 seconds of session playback duration for videos not flagged
 * isStatic. Each tick carries the viewport size, bitrate and buffering time since the previous
 * tick. intervalSeconds holds the next threshold; a new session id sets it to 20 and clears the
 * buffering state.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;
import com.garrobex.mobile.sdk.player.model.properties.ViewportProperties;

public final class PlaybackTimeTracker implements PlayerStateObserver {

    public long intervalSeconds;
    public long bufferingMillis;
    public long bufferingStart;
    public String sessionId;
    public final PlaybackTickListener listener;

    public interface PlaybackTickListener {
        void onPlaybackTick(int currentVideoIndex, String videoId, int playTime, int startTime, int width, int height, int buffering, Double bitrate, boolean isMuted);
    }

    public PlaybackTimeTracker(PlaybackTickListener listener) {
        this.listener = listener;
    }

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

        // Ad state is checked before the session, so during ads any open buffering interval is
        // closed and the thresholds are left untouched.
        if (properties.viewState == Properties.ViewState.Ad) {
            trackBuffering(System.currentTimeMillis(), false);
            return;
        }

        if (video.isStatic) {
            return;
        }

        // A null stored id is handled without calling equals on it, so the first non-null session
        // id resets the state.
        if ((sessionId == null && properties.session.id != null) || (sessionId != null && !sessionId.equals(properties.session.id))) {
            sessionId = properties.session.id;
            intervalSeconds = 20;
            bufferingMillis = 0;
            bufferingStart = 0;
        }

        trackBuffering(System.currentTimeMillis(), video.isBuffering);

        final long duration = properties.session.playbackDuration;
        final long durationSeconds = duration / 1000;
        // At most one tick fires per call. With the threshold at 20 and a duration of 65000 ms,
        // one tick fires and the threshold moves to 40; later calls at 65 s fire at 40 and then at
        // 60.
        if (durationSeconds >= intervalSeconds) {
            trackBuffering(System.currentTimeMillis(), false);

            final Double bitrate = video.hlsBitrate > 0 ? video.hlsBitrate / 1000d : null;

            listener.onPlaybackTick(properties.playlist.currentIndex,
                    video.uniqueVideoId,
                    (int) (duration / 1000),
                    (int) (duration / 1000),
                    properties.viewport.width,
                    properties.viewport.height,
                    (int) bufferingMillis,
                    bitrate,
                    properties.isMuted);

            // Buffering is counted per interval, so the total is cleared after each tick.
            bufferingMillis = 0;
            intervalSeconds += 20;
        }
    }
}
