/*
 * A ViewPager whose swiping can be turned off through setCanScroll; the flag starts true in both
 * constructors.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class ViewPageEx extends ViewPager {
    public boolean canScroll;

    public final void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, the pager neither intercepts touches from its children nor handles
        // them itself, so drags cannot change the page.
        if (!this.canScroll) {
            return false;
        } else {
            // an exception while intercepting is treated as not intercepted
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here leaves the event unconsumed by the pager.
        return !this.canScroll ? false : super.onTouchEvent(ev);
    }

    public ViewPageEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.canScroll = true;
    }

    public ViewPageEx(Context context) {
        super(context);
        this.canScroll = true;
    }
}
