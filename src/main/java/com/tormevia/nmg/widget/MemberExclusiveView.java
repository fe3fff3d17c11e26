/*
 * Frame layout that inflates the member-exclusive layout resource into itself from each of its
 * three constructors, so it shows the same content whether it is built in code or from XML, with
 * or without a default style.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sundaymore.mobileapp.R;

public final class MemberExclusiveView extends FrameLayout {
    public MemberExclusiveView(Context context) {
        super(context);
        // Passing this as the root attaches the inflated children directly under this frame.
        View.inflate(getContext(), R.layout.layout_member_exclusive, this);
    }

    public MemberExclusiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.layout_member_exclusive, this);
    }

    public MemberExclusiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.layout_member_exclusive, this);
    }
}
