/*
 * Dims the whole view with a translucent black and cuts a rounded-rectangle window out of it,
 * outlined in white. onSizeChanged centres the window rectangle frame, sized from maskWidth and
 * maskHeight or to 80% of the view. Each onDraw rebuilds maskPath from frame and radius, fills the
 * mask colour, strokes the outline, then erases the interior with a CLEAR paint. The view renders
 * into a software layer, so the CLEAR paint erases this view's own pixels.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class FullScreenMaskView extends View {

    /**
     * Alpha is 100 out of 255 over black.
     */
    public int maskColor = Color.argb(100, 0, 0, 0);
    public int maskWidth;
    public int maskHeight;
    /**
     * The window rectangle, written only by onSizeChanged and read by onDraw.
     */
    public Rect frame = new Rect();
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path maskPath = new Path();

    public float radius = 0.0f;
    public float strokeWidth = 3.0f;

    public DashPathEffect dashEffect = null;

    private void setDashPathEffect(DashPathEffect dashEffect) {
        this.dashEffect = dashEffect;
        strokePaint.setPathEffect(this.dashEffect);
    }

    private void setRadius(float radius) {
        // A negative radius is ignored, and the old value stays.
        if (radius >= 0) {
            this.radius = radius;
        }
    }

    private void setStrokeWidth(float strokeWidth) {
        if (strokeWidth >= 0) {
            this.strokeWidth = strokeWidth;
            strokePaint.setStrokeWidth(strokeWidth);
        }
    }

    public FullScreenMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FullScreenMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Traces the rounded rectangle clockwise from the left edge, using quadratic curves for the
     * corners and straight lines between them. Each straight edge is the side length minus both
     * corner radii. For example, left = 100, right = 300 and rx = 20 give horizontalEdge = 160.
     */
    public final void buildPath(float left, float top, float right, float bottom, float rx, float ry) {
        maskPath.reset();

        float horizontalEdge = right - left - rx * 2;
        float verticalEdge = bottom - top - ry * 2;

        maskPath.moveTo(left, top + ry);
        maskPath.rQuadTo(0, -ry, rx, -ry);
        maskPath.rLineTo(horizontalEdge, 0);
        maskPath.rQuadTo(rx, 0, rx, ry);
        maskPath.rLineTo(0, verticalEdge);
        maskPath.rQuadTo(0, ry, -rx, ry);
        maskPath.rLineTo(-horizontalEdge, 0);
        maskPath.rQuadTo(-rx, 0, -rx, -ry);
        maskPath.rLineTo(0, -verticalEdge);
        maskPath.close();
    }

    public final void initPaints() {
        // The CLEAR xfermode set below depends on drawing into this software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setPathEffect(dashEffect);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Returns a copy, so callers cannot move the window by changing the returned Rect.
     */
    public Rect getFrameRect() {
        return new Rect(frame);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = frame.left;
        int top = frame.top;
        int right = frame.right;
        int bottom = frame.bottom;

        buildPath(left, top, right, bottom, radius, radius);

        canvas.drawColor(maskColor);
        // The stroke is drawn before the clear. The clear then erases the stroke's inner half,
        // leaving only the part outside the path, about 1.5 px at the default width of 3.
        canvas.drawPath(maskPath, strokePaint);
        canvas.drawPath(maskPath, clearPaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w = 1000, h = 600 and no mask size give an 800x480 window at left 100, top 60,
        // so frame is (100, 60, 900, 540).
        int curframeWidth = maskWidth > 0 ? maskWidth : (int) (w * 0.8f);
        int curframeHeight = maskHeight > 0 ? maskHeight : (int) (h * 0.8f);

        int currLeft = (w - curframeWidth) / 2;
        int currTop = (h - curframeHeight) / 2;

        frame.left = currLeft;
        frame.top = currTop;
        frame.right = currLeft + curframeWidth;
        frame.bottom = currTop + curframeHeight;
    }
}
