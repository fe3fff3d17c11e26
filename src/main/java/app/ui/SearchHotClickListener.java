/*
 * Opens the detail screen for a tapped hot search article, identified by the article's id and
 * title.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import com.tormevia.nmg.activity.NewsDetailActivity;
import com.tormevia.nmg.model.HotArticle;
import com.tormevia.nmg.widget.SearchItemHot;

public final class SearchHotClickListener implements View.OnClickListener {
    public final SearchItemHot item;
    public final HotArticle article;

    public SearchHotClickListener(SearchItemHot item, HotArticle article) {
        this.item = item;
        this.article = article;
    }

    @Override
    public final void onClick(View view) {
        Context context = item.getContext();
        // A missing context fails at once with NullPointerException instead of attempting to start
        // the activity.
        if (context == null) {
            throw new NullPointerException();
        }
        // The tapped hot article opens unfiltered (filter id 0).
        NewsDetailActivity.launcher.startById(context, article.getId(), article.getTitle(), 0);
    }
}
