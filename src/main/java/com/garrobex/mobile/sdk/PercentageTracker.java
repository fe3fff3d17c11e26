/*
 * Reports each tenth of playback progress once per session for videos flagged isStatic, emitting
 * every skipped step when progress jumps.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public final class PercentageTracker implements PlayerStateObserver {

    public String sessionId;
    public int reportedPercent = 0;
    public PercentListener listener;

    public interface PercentListener {
        void onPercentReached(int currentVideo, int percent, String videoId);
    }

    public PercentageTracker(PercentListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {

        VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        // A new session id clears the stored session and the count; the session is adopted only
        // once its stream is playing.
        if (!properties.session.id.equals(sessionId)) {
            sessionId = null;
            reportedPercent = 0;
        }

        if (video.isVideoStreamPlaying && sessionId == null) {
            sessionId = properties.session.id;
        }

        TimeProperties time = video.time;
        if (time == null || sessionId == null || !video.isStatic) {
            return;
        }

        // Progress in tenths, capped at 10
        int percent = Math.min((int) (time.progress * 10), 10);

        if (percent <= reportedPercent) {
            return;
        }

        // From reportedPercent 2 and percent 5 this emits 3, 4 and 5; the loop leaves the counter
        // at 6, so it is reset to percent below.
        while (++reportedPercent <= percent) {
            listener.onPercentReached(properties.playlist.currentIndex, reportedPercent, video.uniqueVideoId);
        }
        reportedPercent = percent;
    }
}
