/*
 * An ImageView drawn through a matrix that scales the drawable to the view's inner width, with the
 * image's top at the view's top. scaleImageToWidth computes that matrix. It runs both when the
 * frame is set and after every layout.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        // MATRIX makes the view draw with the matrix scaleImageToWidth sets.
        setScaleType(ScaleType.MATRIX);
    }


    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    // Scale the drawable to the view's width, anchored at the top, when it is not wider than the view
    public final void scaleImageToWidth() {
        Drawable d = getDrawable();
        if (d == null)
            return;
        Matrix m = getImageMatrix();
        int vWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();


        // Compares aspect ratios without dividing. With a 100 by 200 inner area, a 100 by 100
        // drawable gives 20000 > 10000 and returns early, leaving the matrix as it was. A 100 by
        // 300 drawable gives 20000 <= 30000 and is scaled by 1.0.
        if (vHeight * dWidth > vWidth * dHeight) {
            return;
        } else {

            float scale = vWidth / (float) dWidth;
            m.setScale(scale, scale);

        }

        setImageMatrix(m);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scaleImageToWidth();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        scaleImageToWidth();
        return super.setFrame(l, t, r, b);
    }

}
