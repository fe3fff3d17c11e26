// Stand-in for lihangleo2's ShadowLayout (com.lihang): a frame that holds its child views. The
// drawn shadow is left out: only the frame's visibility is used.
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
