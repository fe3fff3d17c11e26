/*
 * A frame that inflates the YouTube item layout and sets up its player view in the constructor.
 * The player view is added as an observer of the given lifecycle and gets a VideoPlayerListener
 * built from the video id.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.sundaymore.mobileapp.R;

import app.util.ViewUtils;
import app.ui.VideoPlayerListener;

import java.util.HashMap;

public final class YoutubeView extends FrameLayout {

    public final Context mContext;

    public final Context getMContext() {
        return this.mContext;
    }

    // attrs and defaults are not used; the frame is always created without attributes
    public YoutubeView(Context context, AttributeSet attrs, Lifecycle lifecyle, String videoId, int defaults) {
        super(context, null);
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.item_youtube);
        // Registering with the lifecycle lets the player view receive that lifecycle's events; a
        // null lifecycle throws here.
        lifecyle.addObserver((YouTubePlayerView) this.findCachedView(R.id.youtube_player_view));
        YouTubePlayerView playerView = (YouTubePlayerView) this.findCachedView(R.id.youtube_player_view);
        VideoPlayerListener listener = new VideoPlayerListener(videoId);
        playerView.addYouTubePlayerListener(listener);
    }


    /**
     * Looks each id up once and reuses the stored view; a null result is searched again on the
     * next call.
     */
    public View findCachedView(int id) {
        if(viewCache == null) {
            viewCache = new HashMap();
        }
        View v = (View) viewCache.get(id);
        if(v == null) {
            v = findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    public HashMap viewCache;
}
