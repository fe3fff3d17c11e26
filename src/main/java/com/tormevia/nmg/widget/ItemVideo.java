/*
 * Frame layout for one video row, inflated from item_video. bindView fills in the title and
 * thumbnail and attaches two click handlers. Tapping the row posts HomePageInteracted on the
 * default EventBus and opens VideosDetailActivity with just this video. Tapping the share icon
 * passes the item's fields to ShareHelper.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.activity.VideosDetailActivity;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.model.VideoData;

import app.shared.core.util.NewsDetailSerializer;
import app.prefs.ShareHelper;
import app.util.ViewUtils;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class ItemVideo extends FrameLayout {
    public final Context mContext;

    public ItemVideo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Stored for onItemClick; onShareClick reads getContext instead.
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.item_video);
    }

    public static final void onItemClick(ItemVideo itemVideo, VideoData videoData, View view) {
        Intrinsics.checkNotNullParameter(itemVideo, "this$0");
        Intrinsics.checkNotNullParameter(videoData, "$itemData");
        EventBus.getDefault().post(new NmgMessageEvent.HomePageInteracted());
        VideosDetailActivity.Launcher.start(itemVideo.mContext, videoData.getId(), videoData.getTitle(), Collections.singletonList(videoData), true);
    }

    public static final void onShareClick(ItemVideo itemVideo, VideoData videoData, View view) {
        String universal_url;
        Intrinsics.checkNotNullParameter(itemVideo, "this$0");
        Intrinsics.checkNotNullParameter(videoData, "$itemData");
        Context context = itemVideo.getContext();
        // Sharing is skipped when there is no context or no universal_url. The id is sent as a
        // string, then the title and the item in its serialized form.
        if (context != null && (universal_url = videoData.getUniversal_url()) != null) {
            // "0" and null are passed as fixed values for every item.
            ShareHelper.share(context, universal_url, String.valueOf(videoData.getId()), "0", videoData.getTitle(), NewsDetailSerializer.serialize(videoData), videoData.getShare_title(), null);
        }
    }

    /**
     * Shows the video's thumbnail and title; a tap opens it, the share icon shares it.
     */
    public final void bindView(VideoData itemData) {
        ((TextView) findViewById(R.id.tv_item_video_title)).setText(itemData.getTitle());
        // Glide ties the image request to this view, and the loaded thumbnail goes into
        // iv_item_video_thumbnail.
        Glide.with(this).load(itemData.getThumbnail()).into((ImageView) findViewById(R.id.iv_item_video_thumbnail));
        // Each bind replaces both listeners, so a reused row always acts on the most recently
        // bound item.
        setOnClickListener(view -> onItemClick(this, itemData, view));
        findViewById(R.id.iv_item_video_share).setOnClickListener(view -> onShareClick(this, itemData, view));
    }

    public final Context getMContext() {
        return this.mContext;
    }
}
