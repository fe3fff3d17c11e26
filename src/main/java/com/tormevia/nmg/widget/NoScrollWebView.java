/*
 * A WebView that measures with a large AT_MOST height and shares horizontal swipes with the
 * nearest enclosing ViewPager2. A touch-down turns the pager's user input off so the page gets the
 * drag. A horizontal overscroll clamp turns that input back on. Both steps find the pager through
 * findViewPager.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.viewpager2.widget.ViewPager2;

public class NoScrollWebView extends WebView {

    public NoScrollWebView(Context context) {
        super(context);
    }

    public NoScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, the same bound ExpandedGridView uses.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    // Hand horizontal swiping back to the enclosing pager once the page hits its edge
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        if(clampedX) {
            ViewPager2 viewPager2 = findViewPager(getParent());
            if(viewPager2!=null) {
                viewPager2.setUserInputEnabled(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN disables the pager; within this class, only onOverScrolled with
        // clampedX turns its input back on.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            ViewPager2 viewPager2 = findViewPager(getParent());
            if(viewPager2!=null) {
                viewPager2.setUserInputEnabled(false);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Walks up the parent chain recursively and returns the first ViewPager2, or null if the root
     * is reached without finding one.
     */
    public final ViewPager2 findViewPager(ViewParent parent) {
        if(parent != null) {
            if(parent instanceof ViewPager2) {
                return (ViewPager2)parent;
            } else {
                return findViewPager(parent.getParent());
            }
        }

        return null;
    }
}
