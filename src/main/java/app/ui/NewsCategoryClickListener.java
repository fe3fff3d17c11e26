/*
 * Opens the tag list screen for a news item's category when tapped. It passes the id of the item's
 * first category, the label currently shown in the category text view, and the type "category".
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormevia.nmg.R;
import com.tormevia.nmg.activity.TagListActivity;
import com.tormevia.nmg.model.NewsData;
import com.tormevia.nmg.widget.ItemStyleListNews;

public final class NewsCategoryClickListener implements View.OnClickListener {
    public final ItemStyleListNews news;
    public final NewsData data;

    public NewsCategoryClickListener(ItemStyleListNews news, NewsData data) {
        this.news = news;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        Context mContext = news.getMContext();
        // An empty category list makes first() throw NoSuchElementException, so the tap fails
        // rather than opening a screen.
        int id = kotlin.collections.CollectionsKt.first(data.getCategory()).getId();
        TextView categoryView = (TextView) news.findCachedView(R.id.tv_news_cat);
        TagListActivity.start(mContext, id, categoryView.getText().toString(), "category");
    }
}
