/*
 * Horizontal ruler for picking a speed multiplier between 0.1x and 12x by dragging. Ticks are
 * stamped with path dash effects along lines contentWidth wide. Drags move the view's scroll
 * through a Scroller, whose position computeScroll applies each frame. The scroller's final X maps
 * to curIndex, the tick under the view center, and indexToScale and scaleToIndex convert between
 * that index and the multiplier on a piecewise scale. centerIndex is valid only after onMeasure,
 * which is why setInitScale posts its work.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;
import com.baidu.tzeditor.base.utils.ScreenUtils;

import res.StyleableAttrs;

/**
 * 调整速度的刻度尺
 */
public class SpeedRulerView extends View {
    public int minIndex;//刻度对应的最小值
    public int maxIndex;//刻度对应的最大值
    /**
     * Index of 1.0x. Below it, two indices make one 0.1 step, with index 0 at 0.1x. From here to
     * 2.0x there are also two indices per step. Above 2.0x there is one index per 0.1, so the
     * default maxIndex 138 is 12.0x.
     */
    public final int zeroIndex = 18;//1x刻度对应的值
    public final int indexPerMajor = 20;//一个1.0的数值占用20个刻度，0.5占用10个刻度，2.0占用40个刻度

    public int strokeWidth;
    public int viewHeight;//高度
    public int viewWidth;//宽度
    /**
     * Pixel spacing between adjacent indices.
     */
    public int ticksPerUnit;    //每两个刻度的间隔

    public int baselineY;

    public Paint indicatorPaint;//指针画笔
    public Paint smallTickPaint;//小刻度画笔
    public Paint bigTickPaint;//大刻度画笔
    public Paint labelPaint;

    /**
     * curIndex before the latest move; used only to tell which way the ruler last moved.
     */
    public int prevIndex;
    public int curIndex;//当前刻度索引
    /**
     * Index under the view center at scroll 0. A scroll X of (index - centerIndex) × ticksPerUnit
     * puts that index at the center.
     */
    public int centerIndex;//中间位置的刻度值索引

    public Scroller scroller;
    public int lastTouchX;
    public int contentWidth;//刻度尺实际宽度

    /**
     * A touch that starts within a tenth of the screen width of either side is refused.
     */
    public int edgePadding;//两边部分滑动不触发的距离;

    public SpeedRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgePadding = ScreenUtils.getScreenWidth() / 10;
        initAttributes(attrs);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs during drawing. While the scroller is animating, the view scrolls to its current
        // position and redraws, which calls this again until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.SpeedRulerView);

        minIndex = typedArray.getInteger(R.styleable.SpeedRulerView_rulerMinIndex, 0);//刻度最小值
        maxIndex = typedArray.getInteger(R.styleable.SpeedRulerView_rulerMaxIndex, 138);//刻度最大值
        ticksPerUnit = typedArray.getInteger(R.styleable.SpeedRulerView_rulerTicksPerUnit, 15);//每单位刻度的间隔
        strokeWidth = typedArray.getInteger(R.styleable.SpeedRulerView_rulerStrokeWidth, 3);//刻度的宽度
        viewHeight = typedArray.getDimensionPixelOffset(R.styleable.SpeedRulerView_rulerHeight, 70);//整个刻度尺的高度
        baselineY = typedArray.getDimensionPixelOffset(R.styleable.SpeedRulerView_rulerBaselineY, 0);
        typedArray.recycle();

        scroller = new Scroller(getContext());
        indicatorPaint = new Paint();
        indicatorPaint.setStrokeWidth(strokeWidth);
        indicatorPaint.setColor(getResources().getColor(R.color.white));
        smallTickPaint = createTickPaint(R.color.white_4);
        Path path = new Path();
        path.addRect(0, 0, strokeWidth, DensityUtils.dp2px(6), Path.Direction.CCW);
        // Small ticks repeat every two indices. The line they are drawn on starts at 2 ×
        // ticksPerUnit, so they sit on indices 2, 4, 6 and so on.
        PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(path, ticksPerUnit * 2, 0,
                PathDashPathEffect.Style.ROTATE);
        smallTickPaint.setPathEffect(pathDashPathEffect);

        bigTickPaint = createTickPaint(R.color.white);
        Path bigPath = new Path();
        bigPath.addRect(0, 0, strokeWidth, DensityUtils.dp2px(14), Path.Direction.CCW);
        // Big ticks repeat every 20 indices, which is 300 px at the default spacing. The phase of
        // two indices lines them up with the labels at indices 18, 38, 58 and so on.
        PathDashPathEffect bigTickPathEffect = new PathDashPathEffect(bigPath, ticksPerUnit * indexPerMajor, ticksPerUnit * 2, PathDashPathEffect.Style.ROTATE);
        bigTickPaint.setPathEffect(bigTickPathEffect);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(getResources().getColor(R.color.white));
        labelPaint.setTextSize(getResources().getDimension(R.dimen.dp12));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        // With the defaults this is (138 - 0) × 15 = 2070 px. The view replaces its own layout
        // params with this width and a height of viewHeight plus 15 dp for the labels.
        contentWidth = (maxIndex - minIndex) * ticksPerUnit;
        setLayoutParams(new ViewGroup.MarginLayoutParams(contentWidth, viewHeight + DensityUtils.dp2px(15)));
    }

    public final Paint createTickPaint(int colorId) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(colorId));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    public float getCurScale() {
        return indexToScale(curIndex);
    }

    /**
     * 绘制指针
     */
    public final void drawIndicator(Canvas canvas) {
        canvas.drawLine(0, baselineY, 0, baselineY + DensityUtils.dp2px(14), indicatorPaint);
        canvas.drawLine(ticksPerUnit * 2, baselineY + DensityUtils.dp2px(4f), contentWidth, baselineY + DensityUtils.dp2px(4f), smallTickPaint);
        canvas.drawLine(0, baselineY, contentWidth + strokeWidth, baselineY, bigTickPaint);
    }

    public final void drawScaleLabels(Canvas canvas) {
        for (int i = 0; i <= (maxIndex - minIndex); i++) {
            if (i == 0) {
                // The 0.1x label is drawn only at the left end. Positions use i as an absolute
                // index, which matches when minIndex is 0.
                canvas.drawText("0.1x", ticksPerUnit * i + 0, viewHeight + 10, labelPaint);
            }
            int index = i - zeroIndex;
            // Java's % keeps the sign, so indices below 18 never match. Example: i 18 gives n 0
            // and "1.0x", i 38 gives n 1 and "2.0x", and i 58 gives "4.0x", so labels above 1x
            // step by 2.0.
            if (index % indexPerMajor == 0) {
                int n = index / indexPerMajor;
                //整数单位才添加文本
                String tip = n > 0 ? String.valueOf(n * 2) : String.valueOf(1);
                canvas.drawText(tip + ".0x", ticksPerUnit * i, viewHeight + 10, labelPaint);
            }
        }
    }

    public final void updateCurIndex() {
        int halfNum = viewWidth / ticksPerUnit / 2;
        // Rounds the scroller's target X to whole ticks and adds the ticks from the left edge to
        // the center. Example: viewWidth 1080 and spacing 15 give halfNum 36, and a final X of 300
        // gives 20 + 36 = 56.
        curIndex = (int) Math.round(scroller.getFinalX() / (double) ticksPerUnit) + halfNum + minIndex;
        //处理到1x，索引刚好在中间的情况
        if (curIndex % 2 != 0) {
            if (curIndex < zeroIndex) {
                curIndex--;
            }
            if (curIndex > zeroIndex && curIndex < zeroIndex + indexPerMajor) {
                curIndex++;
            }
        }
    }

    public final float indexToScale(int index) {
        float scale;
        int val;
        // Converts the index to tenths, then clamps the result to the range 0.1 to 12. Example:
        // index 8 gives 5 (0.5x), 28 gives 15 (1.5x), and 48 gives 30 (3.0x).
        if (index <= zeroIndex) {
            val = index / 2 + 1;
        } else if (index < zeroIndex + indexPerMajor) {
            val = (index - zeroIndex)/2 + 10;
        } else {
            val = index - zeroIndex;
        }

        if (val > 120) {
            scale = 12;
        } else if (val < 1) {
            scale = (float) 0.1;
        } else {
            scale = val / 10f;
        }
        return scale;
    }

    public void startScrollBy(int dx, int dy) {
        // Starts from the scroller's final position rather than its current one. Quick successive
        // moves therefore add up on the target instead of restarting from mid-animation.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
    }

    public final int scaleToIndex(float scale) {
        int index;
        if (scale <= 1) {
            // Inverse of indexToScale: 0.5 gives 8, 1.0 gives 18, 1.5 gives 28 and 2.0 gives 38.
            // The added 0.0001 keeps a product just under a whole number from truncating one index
            // low.
            index = (int) ((scale - 0.1) * indexPerMajor + 0.0001);
        } else if (scale < 2) {
            index = (int) ((scale - 1) * indexPerMajor + zeroIndex);
        } else {
            index = (int) ((scale) * (indexPerMajor / 2) + zeroIndex);
        }
        return index;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawIndicator(canvas);
        drawScaleLabels(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is capped at viewHeight. The measured width sets how many ticks fit, and both
        // center indices come from that count.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));

        viewWidth = getMeasuredWidth();

        prevIndex = viewWidth / ticksPerUnit / 2 + minIndex;

        centerIndex = viewWidth / ticksPerUnit / 2 + minIndex;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchX < edgePadding || touchX > viewWidth - edgePadding) {//不足10分之一的滑动
                    return false;
                }
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = touchX;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = lastTouchX - touchX;
                // Edge stops look at the direction of the last index change. Once curIndex has
                // reached minIndex while moving left, a finger move to the right (dx <= 0) goes to
                // the default handler instead of scrolling; the right edge mirrors this.
                if (curIndex - prevIndex < 0) {//向左移动,往左边边缘移动
                    if (curIndex <= minIndex && dx <= 0) {
                        //不允许再向左移动
                        return super.onTouchEvent(event);
                    }
                } else if (curIndex - prevIndex > 0) {//向右移动,往右边边缘移动
                    if (curIndex >= maxIndex && dx >= 0) {
                        //不允许再向右移动
                        return super.onTouchEvent(event);
                    }
                }
                // dx is positive when the finger moves left, which scrolls toward higher indices.
                startScrollBy(dx, 0);
                lastTouchX = touchX;
                invalidate();
                prevIndex = curIndex;
                updateCurIndex();
                return true;
            case MotionEvent.ACTION_UP:
                if (curIndex < minIndex) {
                    curIndex = minIndex;
                }
                if (curIndex > maxIndex) {
                    curIndex = maxIndex;
                }
                // This local holds the tick spacing and shadows the field; this.centerIndex on the
                // next line is the field.
                int centerIndex = ticksPerUnit;
                int finalX = (curIndex - this.centerIndex) * centerIndex;
                // Snaps the scroll target so curIndex ends exactly under the center.
                scroller.setFinalX(finalX);
                invalidate();
                updateCurIndex();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 恢复到某个倍率
     *
     * @param scale 倍率1.0
     */
    public void setCurScale(float scale) {
        int index = scaleToIndex(scale);
        if (index < minIndex || index > maxIndex) {
            return;
        }
        int deltaX = (index - centerIndex) * ticksPerUnit;
        // Subtracting the current target turns the absolute position into a relative scroll.
        // Example: with centerIndex 36 and spacing 15, scale 1.5 (index 28) targets -120 px, so
        // from a target of 0 the scroll is -120.
        deltaX -= scroller.getFinalX();
        startScrollBy(deltaX, 0);
        updateCurIndex();

        //要设置一下最终滚动到的值
        int finalX = (curIndex - centerIndex) * ticksPerUnit;
        scroller.setFinalX(finalX);
        invalidate();
    }

    /**
     * 初始化缩放倍率
     */
    public void setInitScale(float scale) {
        int index = scaleToIndex(scale);
        if (index < minIndex || index > maxIndex) {
            return;
        }
        // Posted so it runs after layout, once onMeasure has set centerIndex. Unlike setCurScale
        // it does not subtract the current target, so it reaches the right position only when
        // starting from scroll 0.
        post(new Runnable() {
            @Override
            public void run() {
                int deltaX = (index - centerIndex) * ticksPerUnit;
                startScrollBy(deltaX, 0);
                updateCurIndex();

                //要设置一下最终滚动到的值
                int finalX = (curIndex - centerIndex) * ticksPerUnit;
                scroller.setFinalX(finalX);
                invalidate();
            }
        });
    }

    /**
     * The listener is not stored.
     */
    public void setOnScrollListener(OnScrollListener listener) {
    }

    public static interface OnScrollListener {
    }

}
