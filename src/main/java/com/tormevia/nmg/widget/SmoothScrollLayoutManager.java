/*
 * Each smoothScrollToPosition request builds a new PositionScroller aimed at the given position
 * and hands it to the manager. The scroller asks the enclosing manager which way the target lies,
 * then stops with the target's top at the list's top.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical layout manager whose smooth scroll brings the target
 * item to the start of the list.
 */
public final class SmoothScrollLayoutManager extends LinearLayoutManager {

    public SmoothScrollLayoutManager(Context context) {
        // false keeps items in normal order.
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        // The RecyclerView.State argument is not used; the scroller only needs the list's context.
        RecyclerView.SmoothScroller scroller = new PositionScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public final class PositionScroller extends LinearSmoothScroller {
        @Override
        public int getVerticalSnapPreference() {
            // Without SNAP_TO_START the scroller would stop as soon as the target became visible,
            // which may leave it at the bottom edge.
            return SNAP_TO_START;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Uses the outer LinearLayoutManager to work out the direction to the target, so it
            // follows that manager's orientation and current children.
            return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        public PositionScroller(Context context) {
            super(context);
        }
    }
}
