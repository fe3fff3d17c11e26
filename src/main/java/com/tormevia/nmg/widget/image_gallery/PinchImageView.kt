/*
 * Keeps the user's zoom as a matrix applied on top of the fit-center placement, with scale
 * tracking its total factor clamped to 1..MAX_SCALE. Both gesture detectors see every touch;
 * pinches and drags update zoom and apply rebuilds the image matrix, while a double tap clears
 * both. At scale 1 the view falls back to plain FIT_CENTER.
 */
package com.tormevia.nmg.widget.image_gallery

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view the user can pinch to zoom (1x to 4x), drag while zoomed, and double-tap to reset.
 */
class PinchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val zoom = Matrix()
    /**
     * Product of the applied factors; translation is not tracked here.
     */
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the total, not the step: at scale 3.5 a detector factor of 1.5 would give
            // 5.25, so 4 is used and the step becomes 4 / 3.5, about 1.14.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            apply()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (scale <= 1f) return false
            // GestureDetector's distances are the previous position minus the current one, so they
            // are negated to follow the finger.
            zoom.postTranslate(-dx, -dy)
            apply()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            reset()
            return true
        }
    })

    fun reset() {
        scale = 1f
        zoom.reset()
        apply()
    }

    private fun apply() {
        if (scale <= 1f) {
            scaleType = ScaleType.FIT_CENTER
            return
        }
        // The zoom acts on top of the fit-center placement of the drawable.
        val base = Matrix()
        // Without a drawable there is nothing to map, and the matrix is left as it was.
        val d = drawable ?: return
        base.setRectToRect(
            android.graphics.RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER
        )
        // postConcat applies zoom after the base mapping, so its focus points and drags are in
        // view coordinates.
        base.postConcat(zoom)
        scaleType = ScaleType.MATRIX
        imageMatrix = base
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        val handled = gestureDetector.onTouchEvent(event)
        // While zoomed the pager must not take the drag.
        parent?.requestDisallowInterceptTouchEvent(scale > 1f)
        // While zoomed every event is consumed so the gesture stays here; at scale 1 unhandled
        // events fall to the default click handling.
        return handled || scale > 1f || super.onTouchEvent(event)
    }

    companion object {
        private const val MAX_SCALE = 4f
    }
}
