/*
 * Fills the view with two colored halves, optionally rounds outer corners and frames the whole
 * view with a border. When direction is 1, a top half in rightColor sits over a bottom half in
 * leftColor. Any other direction puts leftColor on the left half and rightColor on the right.
 * cornerType 2 rounds the first shape's top-left corner and the second's top-right; 4 adds their
 * bottom corners; other values round none. The setters only store values, which show on the next
 * draw.
 */
package com.baidu.tzeditor.videoprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.baidu.tzeditor.base.utils.DensityUtils;

/**
 *  用于视频进度条的 板块分割
 */
public class VideoProgressCustomView extends View {

    public Paint paint;

    /**
     * Only 2 and 4 enable rounding; any other value draws square corners.
     */
    public int cornerType = 0; // 圆角位置

    public int cornerRadius = DensityUtils.dpToPx(7);//圆角大小
    public float leftTopRadius, leftBottomRadius, rightTopRadius, rightBottomRadius; // 左上/下， 右上/下的圆角
    public Path path = new Path();
    /**
     * 1 splits the view into top and bottom; any other value splits it left and right.
     */
    public int direction; // 当前切片段方向

    public RectF rect = new RectF(); // 矩阵范围
    public int leftColor = Color.BLUE; // 按分片左侧颜色
    public int rightColor = Color.GREEN; // 分片右侧颜色
    /**
     * Eight values as x/y radius pairs for top-left, top-right, bottom-right and bottom-left, the
     * order Path.addRoundRect expects; rewritten for each shape.
     */
    public float[] radii = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}; // 默认没有倒角
    public int borderColor; // 边框颜色
    public boolean haveBorder;

    public VideoProgressCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoProgressCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        borderColor = Color.WHITE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        paint.setStyle(Paint.Style.FILL);
        if (direction == 1) {
            paint.setColor(rightColor);
        } else {
            paint.setColor(leftColor);
        }

        // The corner fields are zero at the start of every draw because they are cleared after the
        // first shape, so only the corners chosen here round.
        if (cornerType == 2) {
            leftTopRadius = cornerRadius;
        } else if (cornerType == 4) {
            leftTopRadius = cornerRadius;
            leftBottomRadius = cornerRadius;
        }

        radii[0] = radii[1] = leftTopRadius;
        radii[2] = radii[3] = 0;
        radii[4] = radii[5] = 0;
        radii[6] = radii[7] = leftBottomRadius;

        path.reset();
        rect.left = 0;
        rect.top = 0;
        // Example with width 100 and height 40: direction 1 gives 0..100 by 0..20, otherwise 0..50
        // by 0..40.
        rect.right = direction == 1 ? getWidth() : getWidth() / 2;
        rect.bottom = direction == 1 ? getHeight() / 2 : getHeight();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        // Cleared so the second shape, and the next draw, start from zero; the second shape takes
        // the other color.
        leftTopRadius = leftBottomRadius = rightTopRadius = rightBottomRadius = 0;
        paint.setColor(direction == 1 ? leftColor : rightColor);
        if (cornerType == 2) {
            rightTopRadius = cornerRadius;
        } else if (cornerType == 4) {
            rightTopRadius = cornerRadius;
            rightBottomRadius = cornerRadius;
        }

        radii[0] = radii[1] = 0;
        radii[2] = radii[3] = rightTopRadius;
        radii[4] = radii[5] = rightBottomRadius;
        radii[6] = radii[7] = 0;

        path.reset();
        // Complementary half: 0..100 by 20..40 for direction 1, otherwise 50..100 by 0..40 in the
        // example.
        rect.left = direction == 1 ? 0 : getWidth() / 2;
        rect.top = direction == 1 ? getHeight() / 2 : 0;
        rect.right = getWidth();
        rect.bottom = getHeight();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        //边框
        if (haveBorder) {
            //边框
            paint.setStyle(Paint.Style.STROKE);
            // Stroke style lasts only for this pass; the fill set at the start of onDraw restores
            // it on the next frame.
            paint.setStrokeWidth(DensityUtils.dpToPx(1));
            paint.setColor(borderColor);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }

    /**
     * None of these setters invalidates, so a change shows only when the view next draws.
     */
    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public void setHaveBorder(boolean haveBorder) {
        this.haveBorder = haveBorder;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setDirection(int direction) { // 分片方向
        this.direction = direction;
    }
}
