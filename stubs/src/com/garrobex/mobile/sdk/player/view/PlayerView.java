// Stand-in for the garrobex video SDK's PlayerView: the frame a player draws into. No video
// renderer exists here, so it stays empty.
package com.garrobex.mobile.sdk.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets go of whatever the view shows. */
    public void dispose() {
        removeAllViews();
    }
}
