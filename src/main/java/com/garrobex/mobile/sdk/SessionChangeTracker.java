/*
 * Reports a session's played time and progress in two cases. When the session id changes, it uses
 * the snapshot stored from the previous update; when the current update marks the session
 * completed, it uses that update's own values. Every update with a video ends by storing a new
 * snapshot for the next call.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.SessionProperties;
import com.garrobex.mobile.sdk.player.model.properties.TimeProperties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public final class SessionChangeTracker implements PlayerStateObserver {

    public String lastSessionId;
    public Double lastProgress;
    public long lastPlaybackDuration;
    public Integer lastIndex;
    public String lastVideoId;
    public SessionReportListener listener;

    public interface SessionReportListener {

        void onSessionReported(int currentVideo, float timeSeconds, Double progress, String videoId);
    }

    public SessionChangeTracker(SessionReportListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {

        VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        TimeProperties time = video.time;
        // The report fires on every update where this flag is set, not only on the first.
        final boolean isSessionCompleted = properties.isSessionCompleted;
        final Double progress = time == null ? null : time.progress;

        // Report the previous session when it changes, or the current one when it completes
        if (!properties.session.id.equals(lastSessionId) || isSessionCompleted) {

            // On completion the current duration is used; on a plain session change it is the
            // previous update's duration.
            long durationMillis = isSessionCompleted ? properties.session.playbackDuration : this.lastPlaybackDuration;
            // A zero duration skips the report, which covers the first update, when no snapshot
            // duration exists yet.
            if (durationMillis > 0) {

                final int index;
                // Falls back to the current index when no previous index has been stored.
                if (isSessionCompleted || lastIndex == null) {
                    index = properties.playlist.currentIndex;
                } else {
                    index = lastIndex;
                }

                final Double sessionProgress = isSessionCompleted ? progress : this.lastProgress;

                String videoId = isSessionCompleted ? video.uniqueVideoId : lastVideoId;

                // Duration is sent in seconds with fractions; for example, 12500 ms gives 12.5.
                listener.onSessionReported(index, (float) durationMillis / 1000, sessionProgress, videoId);
            }

        }

        lastSessionId = properties.session.id;
        lastProgress = progress;
        lastPlaybackDuration = properties.session.playbackDuration;
        lastIndex = (int) properties.playlist.currentIndex;
        lastVideoId = video.uniqueVideoId;
    }
}
