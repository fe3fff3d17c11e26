/*
 * A frame that inflates the interest item layout into itself when built and finds its child views
 * by id through a cache.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sundaymore.mobileapp.R;

import app.util.ViewUtils;

import java.util.HashMap;

public final class InterestItemCell extends FrameLayout {

    public InterestItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewUtils.inflateInto(this, R.layout.item_interest);
    }

    public HashMap viewCache;

    /**
     * Creates the map on first use and stores each lookup; a null result reads as a miss, so that
     * id is searched again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View v = (View) viewCache.get(id);
        if (v == null) {
            v = findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }
}
