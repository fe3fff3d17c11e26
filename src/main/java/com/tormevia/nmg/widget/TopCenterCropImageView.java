/*
 * Image view that sizes its drawable itself through a MATRIX scale type. Each constructor switches
 * to MATRIX. setFrame and onLayout then recompute one uniform scale that makes the drawable cover
 * the padded area. No translation is applied, so the drawable's top-left corner stays at the
 * content origin and any overflow is cut off at the right or bottom.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that scales its drawable to cover the view, keeping the top edge aligned.
 */
public final class TopCenterCropImageView extends AppCompatImageView {
    public TopCenterCropImageView(Context context) {
        super(context);
        // The image matrix is only used while the scale type is MATRIX.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCenterCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public TopCenterCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public final void applyTopCropMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        Matrix imageMatrix = getImageMatrix();
        // Sizes exclude padding, so the cover is measured against the area the drawable is drawn
        // in.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        float scale;

        // Compares aspect ratios by cross-multiplying instead of dividing. For a 200x100 drawable
        // in a 100x100 view, 20000 > 10000, so the drawable is wider. The height then sets the
        // scale at 1.0 and 100 px of width falls outside.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {

            scale = (float) viewHeight / (float) drawableHeight;
        } else {

            scale = (float) viewWidth / (float) drawableWidth;
        }

        Log.d("imageimage", "view: " + viewWidth + ", " + viewHeight + ", drawable: " + drawableWidth + ", "
                + drawableHeight + ", scale: " + scale);

        // setScale replaces the matrix contents, so repeated calls don't stack scales.
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // By this point the width and height are final, so the scale matches the laid-out size.
        applyTopCropMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        applyTopCropMatrix();
        return super.setFrame(l, t, r, b);
    }
}
