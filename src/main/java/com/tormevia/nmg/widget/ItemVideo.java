package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.activity.VideosDetailActivity;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.model.VideoData;

import app.common.core.view.ViewInflater;
import app.common.core.util.ShareHelper;
import app.common.core.util.NewsDetailSerializer;
import app.tools.core.collections.CollectionUtils;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class ItemVideo extends FrameLayout {
    public final Context mContext;

    public ItemVideo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
        ViewInflater.inflate(this, R.layout.item_video);
    }

    /**
     * Posts HomePageInteracted, then opens the detail screen with a one-item list of this video.
     */
    public static final void onItemClick(ItemVideo itemVideo, VideoData videoData, View view) {
        Intrinsics.checkNotNullParameter(itemVideo, "this$0");
        Intrinsics.checkNotNullParameter(videoData, "$itemData");
        EventBus.getDefault().post(new NmgMessageEvent.HomePageInteracted());
        VideosDetailActivity.Companion.start(itemVideo.mContext, videoData.getId(), videoData.getTitle(), CollectionUtils.toList(new VideoData[]{videoData}), true);
    }

    public static final void onShareClick(ItemVideo itemVideo, VideoData videoData, View view) {
        String universal_url;
        Intrinsics.checkNotNullParameter(itemVideo, "this$0");
        Intrinsics.checkNotNullParameter(videoData, "$itemData");
        Context context = itemVideo.getContext();
        // Sharing is skipped when there is no context or no universal_url. The id is sent as a
        // string and the item in its serialized form.
        if (context != null && (universal_url = videoData.getUniversal_url()) != null) {
            ShareHelper.INSTANCE.share(context, universal_url, String.valueOf(videoData.getId()), "0", NewsDetailSerializer.serialize(videoData), videoData.getTitle(), videoData.getShare_title(), null);
        }
    }

    public final Context getMContext() {
        return this.mContext;
    }
}
