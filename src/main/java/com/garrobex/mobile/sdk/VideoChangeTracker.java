/*
 * Reports the playlist index and video id once per session. It fires the first time content plays
 * in the Content view, or an ad or VPAID ad plays in the Ad view.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.PlayerStateObserver;
import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public final class VideoChangeTracker implements PlayerStateObserver {

    public String lastSessionId;
    public VideoChangeListener listener;

    public interface VideoChangeListener {

        void onVideoChanged(int nextIndex, String videoId);
    }

    public VideoChangeTracker(VideoChangeListener listener) {

        this.lastSessionId = null;
        this.listener = listener;
    }

    @Override
    public final void onPlayerStateChanged(Properties properties) {

        VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        // The session is recorded only when a report fires, so a session whose early updates match
        // none of the cases below is checked again on later updates.
        if (properties.session.id.equals(lastSessionId)) {
            return;
        }

        // An ad session also reports the content video's id, because the id always comes from
        // playlistItem.video.
        final boolean isVideoChanged = (video.isPlaying && properties.viewState == Properties.ViewState.Content);
        final boolean isAdChanged = (properties.ad.isPlaying && properties.viewState == Properties.ViewState.Ad);
        final boolean isVpaidChanged = (properties.vpaidAd.isPlaying && properties.viewState == Properties.ViewState.Ad);

        if (isVideoChanged || isAdChanged || isVpaidChanged) {
            this.lastSessionId = properties.session.id;
            listener.onVideoChanged(properties.playlist.currentIndex, video.uniqueVideoId);
        }

    }
}
