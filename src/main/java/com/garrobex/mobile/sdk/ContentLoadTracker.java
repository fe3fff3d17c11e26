/*
 * Reports a content load to the listener once, using the name, size and url carried on the
 * component state. It re-arms when all three values are cleared again.
 */
package com.garrobex.mobile.sdk;

import com.garrobex.mobile.sdk.player.model.properties.Properties;
import com.garrobex.mobile.sdk.player.model.properties.VideoProperties;

public final class ContentLoadTracker implements ComponentStateObserver {

    public interface ContentLoadListener {
        void onContentLoaded(int currentVideo, String videoId, int width, String name, String size, String url);
    }

    @Override
    public final void onComponentState(ComponentState state, Properties properties) {

        VideoProperties video = properties.playlistItem.video;
        if (video == null) {
            return;
        }

        // All three fields being null marks a new load, so the reported flag is cleared before the
        // check below.
        if (state.data.name == null && state.data.size == null && state.data.url == null) {
            reported = false;
        }

        String name = state.data.name;
        String size = state.data.size;
        String url = state.data.url;

        // A single missing field holds the report back; a later state that carries all three fires
        // it.
        if (name == null || size == null || url == null || reported) {
            return;
        }

        listener.onContentLoaded(properties.playlist.currentIndex, video.uniqueVideoId, properties.viewport.width, name, size, url);
        // Blocks repeat reports until the fields are all cleared again.
        reported = true;
    }

    public boolean reported = false;
    public ContentLoadListener listener;

    public ContentLoadTracker(ContentLoadListener listener) {
        this.listener = listener;
    }
}
