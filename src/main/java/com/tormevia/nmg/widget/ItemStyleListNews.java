/*
 * A list cell that shows either an ad or a news item, chosen in bindNews from the item's type. For
 * an ad, the PublisherAdView is created once, stored on the NewsData and reused on later binds. A
 * recycled cell therefore moves that ad view into its own container instead of requesting a new
 * ad. For news, the cell loads the image with Glide and fills in the title, category and relative
 * time. Child views are found through findCachedView.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.model.NewsData;
import com.tormevia.nmg.model.NewsDataKt;

import com.bumptech.glide.Glide;
import app.util.ViewUtils;
import app.ui.NewsCategoryClickListener;
import app.prefs.TimeFormatter;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;

public final class ItemStyleListNews extends FrameLayout {
    /**
     * The context from the constructor, used to build ad views and as the Glide context.
     */
    public final Context mContext;

    public final Context getMContext() {
        return this.mContext;
    }

    public final void bindNews(NewsData news, String adUnitId) {
        // Only a type of exactly "ad" takes the ad path; a null type or any other type shows the
        // news layout.
        if (news.getType() != null && news.getType().equals("ad")) {
            if (news.getPublisherAdView() == null) {
                // first bind: create the ad view and request an ad with up to two targeting pairs
                news.setPublisherAdView(new PublisherAdView(mContext));
                PublisherAdView view = news.getPublisherAdView();
                view.setAdSizes(new AdSize(news.getWidth(), news.getHeight()));
                view.setAdUnitId(adUnitId);
                RelativeLayout adContainer = (RelativeLayout) this.findCachedView(R.id.rl_ad_view);
                // The container is cleared so a reused cell holds only this item's ad view.
                adContainer.removeAllViews();
                adContainer = (RelativeLayout) this.findCachedView(R.id.rl_ad_view);
                adContainer.addView(view);
                // Only one or two targets add custom targeting. A null list, an empty list or
                // three or more targets send an untargeted request; for example, a list of three
                // targets gets a plain request.
                if (news.getTargets() != null && news.getTargets().size() > 0 && news.getTargets().size() < 3) {
                    if (news.getTargets().size() == 1) {
                        String key = news.getTargets().get(0).getKey();
                        String value = news.getTargets().get(0).getValue();
                        view.loadAd((new PublisherAdRequest.Builder()).addCustomTargeting(key, value).build());
                    } else {
                        String key1 = news.getTargets().get(0).getKey();
                        String value1 = news.getTargets().get(0).getValue();
                        String key2 = news.getTargets().get(1).getKey();
                        String value2 = news.getTargets().get(1).getValue();
                        view.loadAd((new PublisherAdRequest.Builder()).addCustomTargeting(key1, value1).addCustomTargeting(key2, value2).build());
                    }
                } else {
                    view.loadAd((new PublisherAdRequest.Builder()).build());
                }
            } else {
                // reuse the existing ad view: detach it from its old parent first
                PublisherAdView existingAdView = news.getPublisherAdView();
                ViewParent adParent;
                ViewGroup parent;
                if (existingAdView != null) {
                    adParent = existingAdView.getParent();
                } else {
                    adParent = null;
                }
                if (adParent instanceof ViewGroup) {
                    parent = (ViewGroup) adParent;
                } else {
                    parent = null;
                }
                ViewGroup oldParent = parent;
                // A view can have only one parent at a time, and addView below throws
                // IllegalStateException if the ad view still sits in another cell's container.
                if (oldParent != null) {
                    oldParent.removeView(news.getPublisherAdView());
                }

                RelativeLayout adContainer = (RelativeLayout)this.findCachedView(R.id.rl_ad_view);
                adContainer.removeAllViews();
                adContainer = (RelativeLayout)this.findCachedView(R.id.rl_ad_view);
                adContainer.addView(news.getPublisherAdView());
            }

            // Showing one container and hiding the other on every bind keeps a recycled cell from
            // showing both layouts.
            RelativeLayout container = (RelativeLayout)this.findCachedView(R.id.rl_ad_view);
            container.setVisibility(View.VISIBLE);
            container = (RelativeLayout)this.findCachedView(R.id.list_style_view);
            container.setVisibility(View.GONE);
            return;
        } else {
            RelativeLayout view = (RelativeLayout)this.findCachedView(R.id.rl_ad_view);
            view.setVisibility(View.GONE);
            view = (RelativeLayout)this.findCachedView(R.id.list_style_view);
            view.setVisibility(View.VISIBLE);


            // The main image is preferred; the thumbnail is used when mainImage returns null.
            if (NewsDataKt.mainImage(news) != null) {
                Glide.with(mContext).load(NewsDataKt.mainImage(news)).into((TopCropImageView) findCachedView(R.id.iv_news_bg));
            } else {
                Glide.with(mContext).load(news.getThumbnail()).into((TopCropImageView) findCachedView(R.id.iv_news_bg));
            }


            RelativeLayout videoIndicator = (RelativeLayout) this.findCachedView(R.id.video_indicator);

            // The indicator is set on every bind and is shown only when hasAOLVideo is true.
            videoIndicator.setVisibility(NewsDataKt.hasAOLVideo(news)?  View.VISIBLE : View.GONE);
            TextView newsTitle = (TextView) findCachedView(R.id.tv_news_title);
            newsTitle.setText(news.getTitle());
            // The category text and click listener come from the first category; without one
            // both are cleared, so a reused cell shows no earlier item's category.
            if (news.getCategory() != null
                    && !(news.getCategory().isEmpty())) {
                TextView newsCategory = (TextView) findCachedView(R.id.tv_news_cat);
                newsCategory.setText(CollectionsKt.first(news.getCategory()).getName());
                newsCategory.setOnClickListener(new NewsCategoryClickListener(this, news));
            } else {
                TextView newsCategory = (TextView) findCachedView(R.id.tv_news_cat);
                newsCategory.setText("");
                newsCategory.setOnClickListener(null);
            }

            TextView newsTime = (TextView) findCachedView(R.id.tv_news_time);
            // The published time is passed through TimeFormatter to get relative text.
            newsTime.setText(TimeFormatter.formatRelativeTime(news.getPublished_time()));
        }
    }

    public ItemStyleListNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.item_style_list_news);
    }

    /**
     * The first lookup of an id stores its view, and later calls return it without searching; a
     * null result is searched again.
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

    /**
     * A raw map from id to view, created on the first lookup.
     */
    public HashMap viewCache;
}
