/*
 * Reports each playback quartile once per session for videos flagged isStatic, filling in any
 * quartiles skipped between updates.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public final class QuartileTracker implements PlayerStateObserver {

    public String sessionId;
    public int reportedQuartile = 0;
    public QuartileListener listener;

    public interface QuartileListener {
        void onQuartileReached(int currentVideo, int quartile, String videoId);
    }

    public QuartileTracker(QuartileTracker.QuartileListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {

        VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        // A session change clears the stored id and count; a session is adopted only after its
        // stream starts playing, and no quartile is reported before then.
        if (!properties.session.id.equals(sessionId)) {
            sessionId = null;
            reportedQuartile = 0;
        }

        if (video.isVideoStreamPlaying && sessionId == null) {
            sessionId = properties.session.id;
        }

        TimeProperties time = video.time;
        if (time == null || sessionId == null || !video.isStatic) {
            return;
        }

        if (time.quartile <= reportedQuartile) {
            return;
        }
        // From reportedQuartile 1 and quartile 3 this emits 2 and 3; the loop ends with the
        // counter at 4, so it is set back to the quartile.
        while (++reportedQuartile <= time.quartile) {
            listener.onQuartileReached(properties.playlist.currentIndex, reportedQuartile, video.uniqueVideoId);
        }
        reportedQuartile = time.quartile;
    }

}
