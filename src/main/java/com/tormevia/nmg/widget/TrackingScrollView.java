/*
 * Nested scroll view that reports how far its content has been read. getScrollPercent gives the
 * bottom of the visible area as a percent of the first child's height. Each scroll change sends
 * the listener at most one milestone from ScrollMilestones.PERCENTS, and lastMilestone blocks
 * repeats. During a touch drag, onScrollStep also fires for each 200 px scrolled downward.
 * setListener resets the milestone state, and onLayout lowers it when the content grows.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import app.shared.common.config.ScrollMilestones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackingScrollView extends NestedScrollView {
    public int touchStartScrollY = 0;
    public int lastMilestone = -1;
    public boolean touching = false;
    public TrackingScrollView.ScrollListener listener;

    public TrackingScrollView(Context context) {
        super(context);
    }

    public TrackingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getScrollRange() {
        return this.getChildCount() > 0 ? this.getChildAt(0).getHeight() : 0;
    }

    public final int getScrollPercent() {
        int range = this.getScrollRange();
        if (range > 0) {
            int scrollY = this.getScrollY();
            // With a child height of 2000, a view height of 500, no padding and scrollY 500, this
            // gives (500 + 500) / 2000 * 100 = 50.
            int scrollable = (int) (1.0F * (float) (scrollY + this.getHeight() - this.getPaddingBottom() - this.getPaddingTop()) / (float) range * (float) 100);
            return scrollable;
        } else {
            // -1 means the view has no child, or a child with no height, to measure against.
            return -1;
        }
    }

    public final void notifyMilestone() {
        if (this.listener != null) {
            int range = this.getScrollRange();
            if (range > 0) {
                int percent = this.getScrollPercent();
                if (percent > 0) {
                    int[] milestones = ScrollMilestones.PERCENTS;
                    List<Integer> reversed = new ArrayList<>(milestones.length);
                    for (int milestone : milestones) {
                        reversed.add(milestone);
                    }
                    // check the milestones from last to first
                    Collections.reverse(reversed);

                    // Takes the first match counted from the end of the array. If a jump passes
                    // several milestones, only that match is reported and the ones it skipped
                    // never are.
                    for (int milestone : reversed) {
                        // Same as milestone > lastMilestone: the milestone is new and has been
                        // reached.
                        if (this.lastMilestone + 1 <= milestone && milestone <= percent) {
                            this.lastMilestone = milestone;
                            TrackingScrollView.ScrollListener scrollListener = this.listener;
                            if (scrollListener != null) {
                                scrollListener.onMilestone(milestone);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    public final TrackingScrollView.ScrollListener getListener() {
        return this.listener;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // When the content grows, the same scroll position gives a lower percent. Lowering
        // lastMilestone lets milestones between the new and old values fire again.
        if (this.lastMilestone > 0 && this.getScrollPercent() < this.lastMilestone) {
            this.lastMilestone = this.getScrollPercent();
        }

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.notifyMilestone();
        // Only downward movement counts, since the step is measured from the drag start.
        if (this.touching && this.getScrollY() - this.touchStartScrollY >= 200) {
            TrackingScrollView.ScrollListener scrollListener = this.listener;
            if (scrollListener != null) {
                scrollListener.onScrollStep();
            }

            // Moving the start by 200 instead of to scrollY keeps later steps on a 200 px grid. A
            // jump of 400 px in one change still fires only one step.
            this.touchStartScrollY += 200;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The drag start is captured on the first move, and any other action
        // ends tracking.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!this.touching) {
                this.touching = true;
                this.touchStartScrollY = this.getScrollY();
            }
        } else {
            // Any non-move action, including DOWN, UP and CANCEL, ends tracking, so the next MOVE
            // starts a new drag from the current scrollY.
            this.touching = false;
        }

        return super.onTouchEvent(ev);
    }

    public final void setListener(TrackingScrollView.ScrollListener value) {
        this.listener = value;
        // Resetting to -1 lets the new listener receive the milestone for the current position at
        // once.
        this.lastMilestone = -1;
        this.notifyMilestone();
    }

    public interface ScrollListener {
        void onMilestone(int percent);

        void onScrollStep();
    }
}
