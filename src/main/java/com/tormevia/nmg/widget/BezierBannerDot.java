/*
 * Draws a row of page dots that follows a ViewPager: the filled dot shrinks into its neighbour
 * through a quadratic Bézier neck while a grey dot slides the opposite way. setViewpager registers
 * this view as listener and reads the page count. onPageScrolled turns each offset into a
 * direction and a 0–1 progress, and setProgress rebuilds the paths and four animated circles.
 * onDraw then paints idle dots, grey shapes and filled shapes, all read from the shared fields.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.tormevia.nmg.R;

public class BezierBannerDot extends View implements ViewPager.OnPageChangeListener {
    public Paint fillPaint;
    public Paint borderPaint;

    /**
     * Defaults in pixels, used only when the XML attributes are absent; getDimension also returns
     * pixels.
     */
    public float dotSpacing = 80;
    public float dotCenterY = 30;
    public float dotRadius = 20;
    /**
     * Page the animation starts from; forward scrolling animates toward currentPage + 1 and
     * reverse scrolling toward currentPage - 1.
     */
    public int currentPage = 0;
    /**
     * Read once in setViewpager from the adapter count; it sets both the number of dots drawn and
     * the measured width.
     */
    public int pageCount;
    public int fillColor;           //实心圆圆环的颜色
    public int borderColor;         //空心圆圆环的颜色

    public float centerX;           //中心圆的圆心 x 坐标
    public float centerY;
    public float centerRadius;
    public float pathStartX;        // 中心圆 sin45° 的点的位置
    public float pathStartY;
    public float pathEndX;          // 下一个实心点 sin45° 的点的位置
    public float pathEndY;
    public float nextCenterX;       //下一个圆的信息
    public float nextCenterY;
    public float nextRadius;
    public float curveControlX;     // 二阶贝塞尔曲线控制点的坐标
    public float curveControlY;

    public static final int MODE_REVERSE = 1;    // 反方向
    public static final int MODE_FORWARD = 2;     // 正方向

    /**
     * leftPath joins the two filled circles and rightPath the two grey ones; both are reset and
     * refilled on every progress update.
     */
    public Path leftPath = new Path();
    public Path rightPath = new Path();

    /**
     * Raw 0–1 progress; setProgress derives forwardFactor (0→1 over the first half, then 1) and
     * backwardFactor (0, then 0→1 over the second half).
     */
    public float progress;
    public float forwardFactor = 0;
    public float backwardFactor = 0;

    public int direction;//移动的方向
    /**
     * Selectors used only inside pickByDirection; their values equal MODE_REVERSE and
     * MODE_FORWARD, but they are never compared with direction.
     */
    public int forwardMode = 1;
    public int backwardMode = 2;

    /**
     * Eases only the radii, through realProgress; positions and control points use progress
     * linearly. At 0.25 this curve gives about 0.146, and at 0.5 exactly 0.5.
     */
    public Interpolator interpolator = new AccelerateDecelerateInterpolator();

    /**
     * Grey dot leaving the target slot: its radius shrinks from dotRadius to 0 while it moves back
     * toward the current page in the second half.
     */
    public float nextSideX;
    public float nextSideY;
    public float nextSideRadius;

    /**
     * Grey dot appearing at the vacated slot: its radius grows from 0 to dotRadius as it slides
     * into dotOffset(currentPage) during the first half.
     */
    public float prevSideX;
    public float prevSideY;
    public float prevSideRadius;

    public BezierBannerDot(Context context) {
        this(context, null);
    }

    public BezierBannerDot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezierBannerDot(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0–4 are positions in the BezierBannerDot styleable array, so they must match the
        // order of its attributes.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.BezierBannerDot);
        fillColor = typedArray.getColor(0,
                Color.WHITE);
        borderColor = typedArray.getColor(3,
                0xffaaaaaa);
        dotCenterY = typedArray.getDimension(1,
                dotCenterY);
        dotRadius = typedArray.getDimension(4,
                dotRadius);
        dotSpacing = typedArray.getDimension(2,
                dotSpacing);

        typedArray.recycle();

        // Init paints.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A zero offset means the pager rests on position, so the state is reset there and the
        // next drag starts fresh.
        if (positionOffset == 0) {
            currentPage = position;
            forwardFactor = 0;
            backwardFactor = 0;
            progress = 0;
        }
        float curPosition = (float) position + positionOffset;

        // Ahead of currentPage means forward. A jump of more than one page resyncs currentPage
        // instead of animating; otherwise the offset is the progress.
        if (curPosition - currentPage > 0) {
            setDirection(MODE_FORWARD);
            if (direction == MODE_FORWARD && curPosition > currentPage + 1) {
                currentPage = position;
            } else {
                setProgress(positionOffset);
            }
        } else if (curPosition - currentPage < 0) {
            setDirection(MODE_REVERSE);
            if (direction == MODE_REVERSE && curPosition < currentPage - 1) {
                currentPage = position;
            } else {
                setProgress(1 - positionOffset);
            }
        }

    }

    /**
     * Works out to dotCenterY + (2·dotRadius + dotSpacing)·curPage; with the defaults 30, 20 and
     * 80, page 1 lies at 150 and page 2 at 270. The page 0 case gives the same value.
     */
    public final float dotOffset(int curPage) {

        if (curPage == 0) return dotCenterY;

        return dotCenterY - dotRadius + ((2 * dotRadius + dotSpacing) * curPage
                + dotRadius);
    }
    public void setDirection(int direction) {
        this.direction =  direction;
    }

    // 前半段进度使用 forwardFactor，后半段使用 backwardFactor
    public float pickByDirection(float minValue, float maxValue, int currentDirection) {
        // Example: (45, 0, forwardMode) at progress 0.25 uses forwardFactor 0.5 and gives 45 -
        // 45·0.5 = 22.5; any mode other than forwardMode uses backwardFactor.
        return currentDirection == forwardMode ? minValue + (maxValue - minValue) * forwardFactor
                : minValue + (maxValue - minValue) * backwardFactor;
    }

    /**
     * Linear in raw progress without the interpolator; used for the Bézier control points.
     */
    public float progressBetween(float minValue, float maxValue) {
        return minValue + (maxValue - minValue) * progress;
    }


    public ViewPager viewPager;

    public ViewPager getViewpager() {
        return viewPager;
    }

    /**
     * Binds the dots to a pager: one dot per page, following its scrolling.
     */
    public void setViewpager(ViewPager viewPager) {
        // The adapter must already be set; its count is read only here, so later count changes
        // don't resize the dots.
        this.viewPager = viewPager;
        pageCount = viewPager.getAdapter().getCount();
        viewPager.addOnPageChangeListener(this);
        // The resting dots are drawn from the paths, which otherwise wait for the first scroll.
        setDirection(MODE_FORWARD);
        updatePaths();
        // The measured width depends on pageCount.
        requestLayout();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 更新现实数据
     */
    public final void updatePaths() {
        leftPath.reset();
        rightPath.reset();

        // At progress 0 this yields a full filled dot at currentPage and a full grey dot at
        // currentPage + 1, the two dots that the onDraw loop skips.
        float realProgress = interpolator.getInterpolation(progress);

        // The filled dot holds for the first half, then moves toward the next slot, while its
        // radius eases from dotCenterY to 0.
        centerX = pickByDirection(dotOffset(currentPage), dotOffset(currentPage + 1) - dotCenterY, backwardMode);
        centerY = dotCenterY;
        centerRadius = lerp(centerY, 0, realProgress);

        // The angle goes from 45° to 0° over the first half; at 0°, offsetX is 0 and offsetY is
        // the full radius, so the neck meets the circle's top.
        float pathSinAngle = pickByDirection(45, 0, forwardMode);
        float pathCosAngle = pickByDirection(45, 0, forwardMode);

        // 根据角度计算需要偏移的距离
        float offsetX = (float) (Math.sin(Math.toRadians(pathSinAngle)) * centerRadius);
        float offsetY = (float) (Math.cos(Math.toRadians(pathCosAngle)) * centerRadius);

        // The incoming filled dot slides to the next slot during the first half while its radius
        // grows from 0 to dotCenterY.
        nextCenterX = pickByDirection(dotOffset(currentPage) + dotCenterY, dotOffset(currentPage + 1), forwardMode);
        nextCenterY = dotCenterY;
        nextRadius = lerp(0, nextCenterY, realProgress);

        float nextSinAngle = pickByDirection(0, 45, backwardMode);
        float nextCosAngle = pickByDirection(0, 45, backwardMode);

        float offsetNextX = (float) (Math.sin(Math.toRadians(nextSinAngle)) * nextRadius);
        float offsetNextY = (float) (Math.cos(Math.toRadians(nextCosAngle)) * nextRadius);

        // Starts on the current circle's upper right and ends on the next circle's upper left; the
        // path comes back through the mirrored points below the centre line.
        pathStartX = centerX + offsetX;
        pathStartY = centerY - offsetY;

        pathEndX = nextCenterX - offsetNextX;
        pathEndY = dotCenterY - offsetNextY;

        curveControlX = progressBetween(dotOffset(currentPage) + dotCenterY, dotOffset(currentPage + 1) - dotCenterY);
        curveControlY = dotCenterY;

        // 画爱心左边的部分
        leftPath.moveTo(pathStartX, pathStartY);
        // Top curve to the next circle, down to its mirrored lower point, bottom curve back to
        // centerY + offsetY, then closed.
        leftPath.quadTo(curveControlX, curveControlY, pathEndX, pathEndY);
        leftPath.lineTo(pathEndX, dotCenterY + offsetNextY);
        leftPath.quadTo(curveControlX, dotCenterY, pathStartX, pathStartY + offsetY * 2);
        leftPath.lineTo(pathStartX, pathStartY);

        nextSideX = pickByDirection(dotOffset(currentPage + 1), dotOffset(currentPage) + dotRadius, backwardMode);
        nextSideY = dotCenterY;
        nextSideRadius = lerp(dotRadius, 0, realProgress);

        pathSinAngle = pickByDirection(45, 0, forwardMode);
        pathCosAngle = pickByDirection(45, 0, forwardMode);

        offsetX = (float) (Math.sin(Math.toRadians(pathSinAngle)) * nextSideRadius);
        offsetY = (float) (Math.cos(Math.toRadians(pathCosAngle)) * nextSideRadius);

        prevSideX = pickByDirection(dotOffset(currentPage + 1) - dotRadius, dotOffset(currentPage), forwardMode);
        prevSideY = dotCenterY;
        prevSideRadius = lerp(0, dotRadius, realProgress);

        nextSinAngle = pickByDirection(0, 45, backwardMode);
        nextCosAngle = pickByDirection(0, 45, backwardMode);

        offsetNextX = (float) (Math.sin(Math.toRadians(nextSinAngle)) * prevSideRadius);
        offsetNextY = (float) (Math.cos(Math.toRadians(nextCosAngle)) * prevSideRadius);

        float sideStartX = nextSideX - offsetX;
        float sideStartY = nextSideY - offsetY;


        float sideEndX = prevSideX + offsetNextX;
        float sideEndY = prevSideY - offsetNextY;

        // The control x moves linearly from the target slot's left edge to the current slot's
        // right edge.
        float sideControlX = progressBetween(dotOffset(currentPage + 1) - dotRadius, dotOffset(currentPage) + dotRadius);

        // 画爱心右边的部分
        rightPath.moveTo(sideStartX, sideStartY);
        rightPath.quadTo(sideControlX, dotCenterY, sideEndX, sideEndY);
        rightPath.lineTo(sideEndX, dotCenterY + offsetNextY);
        rightPath.quadTo(sideControlX, dotCenterY, sideStartX, sideStartY + offsetY * 2);
        rightPath.lineTo(sideStartX, sideStartY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Padding shifts the whole drawing, so every coordinate computed elsewhere is relative to
        // the padded origin; restore undoes the shift.
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // Skips the current page and its neighbour in the scroll direction, which the animated
        // shapes replace; while direction is still 0, no idle dot is drawn.
        for (int i = 0; i < pageCount; i++) {
            if (direction == MODE_FORWARD) {
                if (i != currentPage && i != currentPage + 1)
                    canvas.drawCircle(dotOffset(i), dotCenterY, dotRadius, borderPaint);
            }else if (direction == MODE_REVERSE) {
                if (i != currentPage && i != currentPage - 1)
                    canvas.drawCircle(dotOffset(i), dotCenterY, dotRadius, borderPaint);
            }
        }
        // Grey shapes are drawn first and filled ones last, so the filled dot and its neck cover
        // any overlap.
        canvas.drawCircle(prevSideX, prevSideY, prevSideRadius, borderPaint);
        canvas.drawCircle(nextSideX, nextSideY, nextSideRadius, borderPaint);
        canvas.drawPath(rightPath, borderPaint);
        canvas.drawCircle(nextCenterX, nextCenterY, nextRadius, fillPaint);
        canvas.drawCircle(centerX, centerY, centerRadius, fillPaint);
        canvas.drawPath(leftPath, fillPaint);
        canvas.restore();
    }

    /**
     * 在属性改变后，调用以更新界面
     *
     */
    public void setProgress(float nextProgress) {
        // A zero progress returns at once, leaving the paths, the factors and the display as they
        // were.
        if (nextProgress == 0) return;
        progress = nextProgress;
        // Example: 0.3 gives forwardFactor 0.6 and backwardFactor 0; 0.8 gives 1 and 0.6.
        if (progress <= 0.5) {
            forwardFactor = progress / 0.5f;
            backwardFactor = 0;
        } else {
            backwardFactor = (progress - 0.5f) / 0.5f;
            forwardFactor = 1;
        }
        if (direction == MODE_FORWARD) {
            updatePaths();
        } else {
            // Reverse mirror of updatePaths toward currentPage - 1: offsets from dotCenterY and
            // dotRadius change sign and the sin offsets flip side, so the neck grows leftward.
            leftPath.reset();

            rightPath.reset();

            float realProgress = interpolator.getInterpolation(progress);

            centerX = pickByDirection(dotOffset(currentPage), dotOffset(currentPage - 1) + dotCenterY, backwardMode);
            centerY = dotCenterY;
            centerRadius = lerp(centerY, 0, realProgress);

            float pathSinAngle = pickByDirection(45, 0, forwardMode);
            float pathCosAngle = pickByDirection(45, 0, forwardMode);

            // 根据角度计算需要偏移的距离
            float offsetX = (float) (Math.sin(Math.toRadians(pathSinAngle)) * centerRadius);
            float offsetY = (float) (Math.cos(Math.toRadians(pathCosAngle)) * centerRadius);

            nextCenterX = pickByDirection(dotOffset(currentPage) - dotCenterY, dotOffset(currentPage - 1), forwardMode);
            nextCenterY = dotCenterY;
            nextRadius = lerp(0, nextCenterY, realProgress);

            float nextSinAngle = pickByDirection(0, 45, backwardMode);
            float nextCosAngle = pickByDirection(0, 45, backwardMode);

            float offsetNextX = (float) (Math.sin(Math.toRadians(nextSinAngle)) * nextRadius);
            float offsetNextY = (float) (Math.cos(Math.toRadians(nextCosAngle)) * nextRadius);

            pathStartX = centerX - offsetX;
            pathStartY = centerY - offsetY;

            pathEndX = nextCenterX + offsetNextX;
            pathEndY = dotCenterY - offsetNextY;

            curveControlX = progressBetween(dotOffset(currentPage) - dotCenterY, dotOffset(currentPage - 1) + dotCenterY);
            curveControlY = dotCenterY;

            // 画爱心左边的部分
            leftPath.moveTo(pathStartX, pathStartY);
            leftPath.quadTo(curveControlX, curveControlY, pathEndX, pathEndY);
            leftPath.lineTo(pathEndX, dotCenterY + offsetNextY);
            leftPath.quadTo(curveControlX, dotCenterY, pathStartX, pathStartY + offsetY * 2);
            leftPath.lineTo(pathStartX, pathStartY);

            nextSideX = pickByDirection(dotOffset(currentPage - 1), dotOffset(currentPage) - dotRadius, backwardMode);
            nextSideY = dotCenterY;
            nextSideRadius = lerp(dotRadius, 0, realProgress);

            pathSinAngle = pickByDirection(45, 0, forwardMode);
            pathCosAngle = pickByDirection(45, 0, forwardMode);

            offsetX = (float) (Math.sin(Math.toRadians(pathSinAngle)) * nextSideRadius);
            offsetY = (float) (Math.cos(Math.toRadians(pathCosAngle)) * nextSideRadius);

            prevSideX = pickByDirection(dotOffset(currentPage - 1) + dotRadius, dotOffset(currentPage), forwardMode);
            prevSideY = dotCenterY;
            prevSideRadius = lerp(0, dotRadius, realProgress);

            nextSinAngle = pickByDirection(0, 45, backwardMode);
            nextCosAngle = pickByDirection(0, 45, backwardMode);

            offsetNextX = (float) (Math.sin(Math.toRadians(nextSinAngle)) * prevSideRadius);
            offsetNextY = (float) (Math.cos(Math.toRadians(nextCosAngle)) * prevSideRadius);

            float sideStartX = nextSideX + offsetX;
            float sideStartY = nextSideY - offsetY;


            float sideEndX = prevSideX - offsetNextX;
            float sideEndY = prevSideY - offsetNextY;

            float sideControlX = progressBetween(dotOffset(currentPage - 1) + dotRadius, dotOffset(currentPage) - dotRadius);

            // 画爱心右边的部分
            rightPath.moveTo(sideStartX, sideStartY);
            rightPath.quadTo(sideControlX, dotCenterY, sideEndX, sideEndY);
            rightPath.lineTo(sideEndX, dotCenterY + offsetNextY);
            rightPath.quadTo(sideControlX, dotCenterY, sideStartX, sideStartY + offsetY * 2);
            rightPath.lineTo(sideStartX, sideStartY);
        }

        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        // 内容宽高
        int contentWidth = (int) ((pageCount - 1) * dotSpacing +
                ((dotCenterY - dotRadius) * 2 + dotRadius * 2 * pageCount) + getPaddingLeft() + getPaddingRight());
        int contentHeight = (int) (2 * dotCenterY + getPaddingTop() + getPaddingBottom());

        // EXACTLY takes the given size, AT_MOST caps the content size by it, and UNSPECIFIED still
        // takes the spec size rather than the content size.
        if ( widthSpecMode == MeasureSpec.EXACTLY ){//match_parent , accurate
            width = widthSpecSize;
        } else{
            width = widthSpecSize;
            if (widthSpecMode == MeasureSpec.AT_MOST) {//wrap_content
                width = Math.min(contentWidth, widthSpecSize);
            }
        }

        if ( heightSpecMode == MeasureSpec.EXACTLY ){
            height = heightSpecSize;
        } else{
            height = heightSpecSize;
            if ( heightSpecMode == MeasureSpec.AT_MOST){
                height = Math.min(contentHeight, heightSpecSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Linear mix with progress left unclamped, for example lerp(30, 0, 0.25) = 22.5.
     */
    public float lerp(float value0, float value1, float progress)
    {
        return value0 + (value1 - value0) * progress;
    }
}
