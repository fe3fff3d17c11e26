/*
 * Lays children out left to right and wraps to a new row when the next child, margins included,
 * would pass the width inside the padding. onMeasure measures each child and fills the public rows
 * and rowHeights lists. onLayout then reads those lists to place the children, so placement
 * depends on the latest measure pass. Each row's height is its tallest child plus that child's
 * vertical margins, and rows stack downward from the top padding.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Rebuilt by every onMeasure; row i's views pair with rowHeights entry i.
     */
    public List<List<View>> rows = new ArrayList<>();
    public List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }


    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children inflated from XML get margin params, which the casts in onMeasure and onLayout
     * require.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    // Children added in code without params get margin params too.
    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each child sits at the running x plus its left margin and at the row top plus its top
     * margin. x then moves past both margins, and the next row starts at the left padding, one row
     * height lower.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int rowCount = rows.size();

        for (int i = 0; i < rowCount; i++) {
            int maxHeight = rowHeights.get(i);
            List<View> views = rows.get(i);
            int count = views.size();
            for (int j = 0; j < count; j++) {
                View view = views.get(j);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int leftTemp = left + lp.leftMargin;
                int topTemp = top + lp.topMargin;
                view.layout(leftTemp, topTemp, leftTemp + view.getMeasuredWidth(), topTemp + view.getMeasuredHeight());
                left += lp.leftMargin + view.getMeasuredWidth() + lp.rightMargin;
            }
            left = getPaddingLeft();
            top += maxHeight;
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size the super call measures is replaced by setMeasuredDimension below. The lists
        // are cleared so rows from an earlier pass are not laid out again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rows.clear();
        rowHeights.clear();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int heightMode  = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = heightSize;

        // Rows are built in every mode, since onLayout places the children from them; with an
        // exact width and height the spec's size is kept.
        List<View> views = new ArrayList<>();
        // Starting at minus the horizontal padding gives a width of 0 when there are no children,
        // once the padding is added back. Height starts at the vertical padding, so an empty
        // layout measures padding top plus bottom.
        int maxWidth = 0 - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int maxHeight = 0 + getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            int childWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example: with 300 px available and children 100, 150 and 120 px wide, the first two
            // fit (row width 250), and the third closes that row and starts a second.
            if (rowWidth + childWidth > widthSize) {
                // the child does not fit: close the current row and start a new one with it
                maxWidth = Math.max(rowWidth, widthSize);
                rowWidth = childWidth;
                maxHeight += rowHeight;

                rowHeights.add(rowHeight);
                rows.add(views);
                views = new ArrayList<>();
                views.add(view);
                rowHeight = childHeight;
            } else {

                rowWidth += childWidth;
                rowHeight = Math.max(rowHeight, childHeight);

                views.add(view);
            }

            if (i == count - 1) {
                rows.add(views);
                maxWidth = Math.max(rowWidth, maxWidth);
                maxHeight += rowHeight;
                rowHeights.add(rowHeight);
            }
        }

        // Otherwise the size comes from the rows: the widest row, or the full available width once
        // any row has wrapped, plus padding, and the summed row heights plus padding.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            measuredWidth = maxWidth + getPaddingLeft() + getPaddingRight();
            measuredHeight = maxHeight;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

    }
}
