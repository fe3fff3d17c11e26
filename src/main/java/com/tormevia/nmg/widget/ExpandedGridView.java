/*
 * A GridView that measures tall enough to lay out every row: onMeasure replaces the parent's
 * height spec with a large AT_MOST one before GridView measures.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measure with a very large AT_MOST height so all rows are laid out
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 536870911 equals Integer.MAX_VALUE >> 2, the same bound NoScrollWebView uses.
        int expandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public ExpandedGridView(Context context) {
        super(context);
    }

    public ExpandedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
