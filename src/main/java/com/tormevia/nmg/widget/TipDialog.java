/*
 * A frame that inflates the tip layout into itself and wires its clicks in the constructor. The
 * close icon and the tip area each get a TipDialogClickListener that hides this view, and the
 * content panel gets the shared no-op listener. A view with a click listener consumes its own
 * taps, so taps on the content panel do nothing.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sundaymore.mobileapp.R;

import app.util.ViewUtils;

import java.util.HashMap;

public final class TipDialog extends FrameLayout {
    public final Context mContext;

    public final Context getMContext() {
        return this.mContext;
    }

    /**
     * Can be called at any time after construction, because the layout is inflated there.
     */
    public final void setTvContent(String txt) {
        TextView tvTipContent = (TextView)this.findCachedView(R.id.tv_tip_content);
        tvTipContent.setText(txt);
    }

    public TipDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ViewUtils.inflateInto(this, R.layout.tip_dialog);
        ImageView ivTipClose = (ImageView)this.findCachedView(R.id.iv_tip_close);

        ivTipClose.setOnClickListener(new TipDialogClickListener(0, this));
        RelativeLayout rlTip = (RelativeLayout)this.findCachedView(R.id.rl_tip);

        rlTip.setOnClickListener(new TipDialogClickListener(1, this));
        RelativeLayout rlTipContent = (RelativeLayout)this.findCachedView(R.id.rl_tip_content);

        rlTipContent.setOnClickListener(NoOpClickListener.INSTANCE);
    }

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
