/*
 * Player listener for the YouTube player library that acts only on the ready callback. Every other
 * player callback keeps the base class's empty handling.
 */
package app.ui;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

public final class VideoPlayerListener extends AbstractYouTubePlayerListener {
    public final String videoId;

    public VideoPlayerListener(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        // Each onReady loads the videoId fixed at construction, from its start.
        youTubePlayer.loadVideo(videoId, 0.0F);
    }
}
