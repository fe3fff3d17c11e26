/*
 * Handles a click on a news row using data fixed at construction: the row supplies the context and
 * the displayed category label, and the NewsData supplies the IDs, URL, title, website and
 * categories. The tag list path posts an event before starting the activity. The share path sends
 * the same item to ShareHelper and then reports the website and category names to LotameHelper.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.prefs.LotameHelper;
import app.prefs.ShareHelper;

import com.tormevia.nmg.R;
import com.tormevia.nmg.activity.TagListActivity;
import com.tormevia.nmg.model.CategoryData;
import com.tormevia.nmg.model.NewsData;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.widget.ItemNews;


import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles two actions chosen by type. 0 opens the tag list for the item's category, and 1 shares
 * the news item and tracks the share.
 */
public final class NewsItemClickListener implements View.OnClickListener {
    public final int type;
    public final ItemNews item;
    public final NewsData newsData;

    @Override
    public final void onClick(View it) {
        Context context;
        switch(this.type) {
            case 0:
                // Posts the interaction event before leaving the screen, so subscribers see it
                // even though the activity then starts.
                EventBus.getDefault().post(new NmgMessageEvent.HomePageInteracted());
                Context context1 = this.item.getMContext();
                // Kotlin's first throws NoSuchElementException when the category list is empty, so
                // this path needs at least one category.
                int categoryId = CollectionsKt.first(this.newsData.getCategory()).getId();
                // The label passed on is read from the text the row shows, not from the category
                // data.
                TextView categoryView = (TextView)this.item.findCachedView(R.id.tv_news_cat);
                TagListActivity.start(context1, categoryId, categoryView.getText().toString(), "category");
                break;
            case 1:
                context = this.item.getContext();
                // With no context, neither the share nor the tracking call runs.
                if(context != null) {
                    ShareHelper.shareContent(context, this.newsData.getUniversal_url(), String.valueOf(this.newsData.getId()), this.newsData.getTitle());
                    LotameHelper lotameHelper = LotameHelper.instance;
                    String website = this.newsData.getWebsite();
                    Iterable<CategoryData> categories = this.newsData.getCategory();
                    // Collects the names in the list's iteration order; an empty category list
                    // sends an empty list to trackShares.
                    ArrayList<String> categoryNames = new ArrayList<>();
                    for (CategoryData categoryData : categories) {
                        categoryNames.add(categoryData.getName());
                    }
                    lotameHelper.trackShares(website, categoryNames);
                }
                break;
            default:
                throw null;
        }

    }

    public NewsItemClickListener(int type, ItemNews item, NewsData newsData) {
        this.type = type;
        this.item = item;
        this.newsData = newsData;
    }
}
