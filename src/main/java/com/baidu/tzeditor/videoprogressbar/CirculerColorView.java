/*
 * Round color swatch that draws a filled circle in the chosen color and, when selected, a white
 * ring on its edge. setColor and setColorSelected store the new state and post a redraw, so they
 * can also be called off the UI thread.
 */
package com.baidu.tzeditor.videoprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.baidu.tzeditor.base.utils.DensityUtils;

/**
 * 选择颜色时的圆
 */
public class CirculerColorView extends View {
    public Paint paint;
    public boolean showBorder = true;
    public int color = Color.GREEN;
    public int borderWidth = DensityUtils.dpToPx(1.5f);
    public int inset = DensityUtils.dpToPx(10) / 2;

    public CirculerColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CirculerColorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Reset to zero on every draw, so the initial inset value never reaches the circles.
        inset = 0;

        //内圆
        paint.setColor(color);
        // Fill is set again on each draw because the ring pass leaves the paint in stroke style.
        paint.setStyle(Paint.Style.FILL);
        // Center and radius come only from the width, so the circle fits only when the view is
        // square.
        canvas.drawCircle(width / 2, width / 2, width / 2 - inset, paint);

        //外圈
        if (showBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.WHITE);
            // The radius shrinks by half the stroke to keep the ring inside the view: width 40
            // with borderWidth 4 gives radius 18, so the stroke covers 16 to 20.
            canvas.drawCircle(width / 2f, width / 2f, width / 2f - borderWidth / 2f - inset, paint);
        }
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    public void setColorSelected(boolean selected) {
        showBorder = selected;
        postInvalidate();
    }
}
