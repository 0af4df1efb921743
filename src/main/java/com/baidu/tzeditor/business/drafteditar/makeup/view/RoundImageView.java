/*
 * Draws an image view with rounded corners. It renders the normal view into an offscreen ARGB
 * bitmap, cuts a corner-shaped wedge out of each of the four corners, then copies the result to
 * the real canvas. The mask paint uses DST_OUT, so each filled corner path erases the pixels it
 * covers instead of painting white. cornerRadiusX and cornerRadiusY give the corner width and
 * height in pixels. Both start at 10 and setRoundCorners sets them to one value.
 */
package com.baidu.tzeditor.business.drafteditar.makeup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {
    // 圆角大小
    public int cornerRadiusX = 10;
    public int cornerRadiusY = 10;

    // 绘图
    public Paint maskPaint, bitmapPaint;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 画左下角
     *
     * @param canvas
     */
    public final void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        // The path runs from the left edge, one radius above the bottom, down to the corner and
        // along the bottom. It then arcs back through a quarter of the 2r oval, so it encloses
        // only the area outside the rounded curve. With r = 10 and a height of 60, the wedge lies
        // between (0,50), (0,60) and (10,60).
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(cornerRadiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, cornerRadiusX * 2, getHeight()),
                90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * 画左上角
     *
     * @param canvas
     */
    public final void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        // Starting at -90 with a -90 sweep, the arc runs counter-clockwise from the oval's top
        // point (r, 0) to its left point (0, r). That start is the path's current point, so arcTo
        // adds no connecting line.
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * 画右下角
     *
     * @param canvas
     */
    public final void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        // A start of 0 with a 90 sweep runs from the oval's right point (w, h-r) to its bottom
        // point (w-r, h), closing the wedge back at the move-to point.
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2,
                getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * 画右上角
     *
     * @param canvas
     */
    public final void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        // A start of -90 with a 90 sweep runs from the top point (w-r, 0) to the right point (w,
        // r), which is the path's starting point.
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(),
                cornerRadiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * 绘制四个圆角
     *
     * @param canvas 画布
     */
    @Override
    public void draw(Canvas canvas) {
        // A new bitmap the size of the view is allocated on every draw and recycled once it has
        // been copied. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmap);
        // The view is rendered into the temporary canvas so DST_OUT erases only this view's own
        // pixels, not anything already drawn beneath it on the real canvas.
        super.draw(canvasTemp);
        drawTopLeftCorner(canvasTemp);
        drawBottomLeftCorner(canvasTemp);
        drawTopRightCorner(canvasTemp);
        drawBottomRightCorner(canvasTemp);
        // bitmapPaint has no transfer mode, so the bitmap, whose erased corners are now
        // transparent, is drawn with normal blending.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

    public final void init(Context context, AttributeSet attrs) {
        maskPaint = new Paint();
        // Only the alpha of this colour matters. DST_OUT scales destination pixels by one minus
        // the source alpha, so an opaque fill clears them fully, and antialiasing softens the arc
        // edge.
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        maskPaint.setXfermode(xfermode);

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    /**
     * The new radius appears at the next draw, since nothing here requests a redraw.
     */
    public void setRoundCorners(int radius) {
        cornerRadiusX = radius;
        cornerRadiusY = radius;
    }
}
