/*
 * A frame that inflates the loading footer layout into itself when built and keeps the given
 * context; the one-argument constructor passes a null attribute set to the two-argument one.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sundaymore.mobileapp.R;

import app.util.ViewUtils;

public final class LoadingFooter extends FrameLayout {
    public final Context mContext;

    public final Context getMContext() {
        return this.mContext;
    }

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.loading_footer);
    }
}
