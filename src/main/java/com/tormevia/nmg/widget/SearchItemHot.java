/*
 * A frame that inflates the hot search item layout into itself when built, keeps the given context
 * and finds its child views by id through a lazily made cache.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sundaymore.mobileapp.R;

import app.util.ViewUtils;

import java.util.HashMap;

public final class SearchItemHot extends FrameLayout {
    public final Context mContext;

    public final Context getMContext() {
        return this.mContext;
    }

    public SearchItemHot(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.item_search_hot);
    }

    /**
     * Each id's first lookup is stored in the map; a null result is searched again on the next
     * call.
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

    public HashMap viewCache;
}
