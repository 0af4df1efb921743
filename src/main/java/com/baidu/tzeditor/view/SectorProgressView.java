/*
 * Draws a filled pie slice for a progress from 0 to 100. The slice starts at 12 o'clock plus
 * startPosition degrees and sweeps progress × 3.6 degrees. Progress, color and start position are
 * read once from XML attributes at construction. setProgress always stores the new value but
 * requests a redraw only when the angle moves more than 1 degree.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.dumate.R;

import res.StyleableAttrs;

/**
 * 扇形进度图案
 */
public class SectorProgressView extends View {
    public float progress;//进度
    public int color;
    public float startPosition;//开始位置（根据不同项目调整，当前项目从顶部觉得起始位置）
    public RectF arcRect;
    public Paint paint;
    public float sweepAngle;//扇形的角度

    public SectorProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Indexes from R.styleable are applied to the StyleableAttrs array, so both must list the
        // attributes in the same order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SectorProgressView, defStyleAttr, 0);
        progress = typedArray.getFloat(R.styleable.SectorProgressView_sectorProgress, 0);
        color = typedArray.getColor(R.styleable.SectorProgressView_sectorColor, Color.BLUE);
        startPosition = typedArray.getFloat(R.styleable.SectorProgressView_sectorStartPosition, 0);

        typedArray.recycle();

        //计算初始角度
        sweepAngle = progress * 360 / 100;
        arcRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    public double getProgress() {
        return progress;
    }

    public float getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(float startPosition) {
        this.startPosition = startPosition;
    }

    public float getSweepangle() {
        return sweepAngle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bounds are taken from the view size at the first draw and kept afterwards, because the
        // rect is no longer empty.
        if (arcRect.isEmpty()) {
            arcRect.set(0, 0, getWidth(), getHeight());
        }
        sweepAngle = progress * 360 / 100;
        // -90 moves the zero angle from 3 o'clock to 12 o'clock; true draws a wedge back to the
        // center.
        canvas.drawArc(arcRect, -90 + startPosition, sweepAngle, true, paint);
    }

    public void setProgress(float input) {
        // sweepAngle holds the angle of the last draw. Example: at progress 50 (180 degrees),
        // input 50.2 gives 180.72, a delta of 0.72, so there is no invalidate; the value is still
        // stored and shows at the next redraw.
        float inputAngle = 360 * input / 100;
        float delta = Math.abs(inputAngle - sweepAngle);
        if (input != progress && delta > 1) {
            invalidate();
        }
        progress = input;
    }
}
