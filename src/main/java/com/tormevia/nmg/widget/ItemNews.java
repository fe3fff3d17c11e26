/*
 * Fills a card-style row from one NewsData, choosing per item between the ad container and the
 * news card so that just one of them shows. The row is rebound as the list recycles it, so each
 * branch sets both visibilities and the news branch resets the category listener too. The ad view
 * is kept on the NewsData, so a later binding of the same item re-attaches the already loaded view
 * instead of requesting a new ad. Child views come through findCachedView, which remembers each
 * findViewById result by id.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.model.NewsData;
import com.tormevia.nmg.model.NewsDataKt;
import com.tormevia.nmg.model.Target;

import app.prefs.TimeFormatter;
import app.util.ViewUtils;
import app.ui.NewsItemClickListener;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;

/**
 * Card-style news row (ItemListAdapter's "card_view" style): a large cover, title, category,
 * time and a share button; an "ad" item shows its ad view instead.
 */
public final class ItemNews extends FrameLayout {
    public final Context mContext;
    /**
     * Created on first use by findCachedView; keys are view ids.
     */
    public HashMap viewCache;

    public ItemNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.item_news);
    }

    public final Context getMContext() {
        return this.mContext;
    }

    public final void bindNews(NewsData news, String adUnitId) {
        RelativeLayout adContainer = (RelativeLayout) findCachedView(R.id.rl_ad_view);
        View card = findCachedView(R.id.card_style_view);
        // Constant-first equals, so an item with a null type is drawn as a news card.
        if ("ad".equals(news.getType())) {
            // The ad view is made and requested once per item, then moved to whichever row shows it.
            if (news.getPublisherAdView() == null) {
                PublisherAdView view = new PublisherAdView(mContext);
                view.setAdSizes(new AdSize(news.getWidth(), news.getHeight()));
                view.setAdUnitId(adUnitId);
                PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
                for (Target target : news.getTargets()) {
                    request.addCustomTargeting(target.getKey(), target.getValue());
                }
                view.loadAd(request.build());
                // Stored on the item, so its next binding takes the branch below and skips the
                // request.
                news.setPublisherAdView(view);
            } else if (news.getPublisherAdView().getParent() instanceof ViewGroup) {
                ((ViewGroup) news.getPublisherAdView().getParent()).removeView(news.getPublisherAdView());
            }
            // addView below throws if the ad view still has a parent, hence the detach above;
            // clearing also drops another item's ad left from an earlier binding of this row.
            adContainer.removeAllViews();
            adContainer.addView(news.getPublisherAdView());
            adContainer.setVisibility(View.VISIBLE);
            card.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);

        // Falls back to the thumbnail when mainImage gives null.
        String image = NewsDataKt.mainImage(news) != null ? NewsDataKt.mainImage(news) : news.getThumbnail();
        Glide.with(mContext).load(image).into((TopCropImageView) findCachedView(R.id.iv_news_bg));
        findCachedView(R.id.video_indicator).setVisibility(NewsDataKt.hasAOLVideo(news) ? View.VISIBLE : View.GONE);
        ((TextView) findCachedView(R.id.tv_news_title)).setText(news.getTitle());

        TextView newsCategory = (TextView) findCachedView(R.id.tv_news_cat);
        // With no category the text and listener are cleared, so a recycled row keeps neither the
        // old name nor a click bound to the previous item.
        if (news.getCategory() != null && !news.getCategory().isEmpty()) {
            newsCategory.setText(CollectionsKt.first(news.getCategory()).getName());
            newsCategory.setOnClickListener(new NewsItemClickListener(0, this, news));
        } else {
            newsCategory.setText("");
            newsCategory.setOnClickListener(null);
        }
        ((TextView) findCachedView(R.id.tv_news_time)).setText(TimeFormatter.formatRelativeTime(news.getPublished_time()));
        // The share button goes through the same listener class with code 1, the category above
        // with code 0.
        findCachedView(R.id.tv_share).setOnClickListener(new NewsItemClickListener(1, this, news));
    }

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A stored null reads back as missing, so an id with no view is looked up again on every
        // call.
        View v = (View) viewCache.get(id);
        if (v == null) {
            v = findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }
}
