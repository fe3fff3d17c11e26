package app.ui;

import android.content.Context;
import android.view.View;

import com.tormevia.nmg.activity.NewsDetailActivity;
import com.tormevia.nmg.widget.SearchItemHot;

public final class SearchHotClickListener implements View.OnClickListener {
    public final SearchItemHot item;
    public final int position;

    public SearchHotClickListener(SearchItemHot item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Context context = item.getContext();
        // A detached item with no context fails immediately with NullPointerException.
        if (context == null) {
            throw new NullPointerException();
        }
        // The position goes where startById takes an id, with "" and 0 for the other arguments.
        NewsDetailActivity.launcher.startById(context, position, "", 0);
    }
}
