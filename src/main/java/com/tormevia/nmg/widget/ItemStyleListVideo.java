/*
 * Frame layout that inflates the list-style video item. It has two static click handlers, and each
 * one posts HomePageInteracted on the default EventBus and then opens VideosDetailActivity with an
 * id, a title and a one-element list.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.activity.VideosDetailActivity;
import com.tormevia.nmg.model.DetailData;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.model.VideoData;

import app.util.ViewUtils;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

public final class ItemStyleListVideo extends FrameLayout {
    public final Context mContext;

    public ItemStyleListVideo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Kept so the click handlers can start the detail screen from this context.
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.item_style_list_video);
    }

    public static final void onVideoClick(ItemStyleListVideo itemStyleListVideo, VideoData videoData, View view) {
        Intrinsics.checkNotNullParameter(itemStyleListVideo, "this$0");
        Intrinsics.checkNotNullParameter(videoData, "$itemData");
        // The event is posted before the launch, so subscribers are notified first.
        EventBus.getDefault().post(new NmgMessageEvent.HomePageInteracted());
        VideosDetailActivity.Launcher.start(itemStyleListVideo.mContext, videoData.getId(), videoData.getTitle(), Collections.singletonList(videoData), true);
    }

    public static final void onMixtureClick(ItemStyleListVideo itemStyleListVideo, DetailData mixtureData, View view) {
        Intrinsics.checkNotNullParameter(itemStyleListVideo, "this$0");
        Intrinsics.checkNotNullParameter(mixtureData, "$itemData");
        EventBus.getDefault().post(new NmgMessageEvent.HomePageInteracted());
        // The id and title come from the DetailData itself, but the list holds its getVideoData
        // value.
        VideosDetailActivity.Launcher.start(itemStyleListVideo.mContext, mixtureData.getId(), mixtureData.getTitle(), Collections.singletonList(mixtureData.getVideoData()), true);
    }

    public final Context getMContext() {
        return this.mContext;
    }
}
