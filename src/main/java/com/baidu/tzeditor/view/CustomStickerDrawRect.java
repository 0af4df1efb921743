/*
 * Draws a draggable, resizable selection outline with a scale handle bitmap, and lets touch
 * gestures move or grow it inside the bound fields. viewMode picks the shape: 2003 and 2005 draw a
 * rectangle with the handle at its bottom-right corner, and 2004 draws a circle with the handle on
 * its lower-right edge. onDraw recomputes handleRect each frame, and onTouchEvent hit-tests that
 * and rect on ACTION_DOWN, then routes each move delta to resizeRect or moveRect and redraws.
 */
package com.baidu.tzeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

public class CustomStickerDrawRect extends View {
    public RectF rect = new RectF();
    public RectF handleRect = new RectF();
    public Paint paint = new Paint();
    // 2003、2005 绘制矩形，2004 绘制圆形
    public int viewMode = 0;
    /**
     * Limits for the outline in this view's coordinates; moveRect and resizeRect clamp against
     * them.
     */
    public int boundLeft, boundTop, boundRight, boundBottom;
    /**
     * Raw screen coordinates of the previous event, so each move yields an incremental delta.
     */
    public float lastRawX = 0, lastRawY = 0;
    public int minWidth = 100, minHeight = 100;
    public boolean handleTouched = false;
    public boolean rectTouched = false;
    public Bitmap scaleBitmap;
    /**
     * Half the handle bitmap's size, used to centre the bitmap on its anchor point.
     */
    public float halfScaleWidth;
    public float halfScaleHeight;


    public CustomStickerDrawRect(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        scaleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.custom_sticker_scale);
        halfScaleWidth = getScaleViewWidth() / 2f;
        halfScaleHeight = getScaleViewHeight() / 2f;
        initPaint();
    }

    public final void initPaint() {
        paint.setColor(Color.parseColor("#FC3E3E"));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtils.dp2px(3f));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnDrawRectListener(OnDrawRectListener listener) {

    }

    /**
     * Shifts by the delta, then slides the rect back inside the bounds while keeping its width and
     * height, so a drag against an edge pins it there instead of shrinking it.
     */
    public final void moveRect(int x, int y) {
        float width = rect.width();
        float height = rect.height();

        rect.left += x;
        rect.right += x;
        rect.top += y;
        rect.bottom += y;

        if (rect.left < boundLeft) {
            rect.left = boundLeft;
            rect.right = rect.left + width;
        }
        if (rect.right > boundRight) {
            rect.right = boundRight;
            rect.left = rect.right - width;
        }
        if (rect.top < boundTop) {
            rect.top = boundTop;
            rect.bottom = rect.top + height;
        }
        if (rect.bottom > boundBottom) {
            rect.bottom = boundBottom;
            rect.top = rect.bottom - height;
        }
    }

    /**
     * Grows from the bottom-right corner only; left and top stay fixed. In mode 2004 the height is
     * forced to equal the width, keeping a square for the circle.
     */
    public final void resizeRect(int x, int y) {
        if (viewMode == 2004) {
            rect.right += x;
            rect.bottom = rect.width() + rect.top;
        } else {
            rect.right += x;
            rect.bottom += y;
        }
        if (rect.right >= boundRight) {
            rect.right = boundRight;
            // In mode 2005 the vertical step is undone when the width is clamped, so height and
            // width stop growing together.
            if (viewMode == 2005) {
                rect.bottom -= y;
            }
        }
        if (rect.bottom >= boundBottom) {
            rect.bottom = boundBottom;
            if (viewMode == 2005) {
                rect.right -= x;
            }
        }
        // The minimum size is applied after the bound clamps, so it takes precedence over them.
        if (rect.width() <= minWidth) {
            rect.right = rect.left + minWidth;
        }
        if (rect.height() <= minHeight) {
            rect.bottom = rect.top + minHeight;
        }
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getScaleViewHeight() {
        return scaleBitmap.getHeight();
    }

    public int getScaleViewWidth() {
        return scaleBitmap.getWidth();
    }

    public int getViewMode() {
        return viewMode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewMode == 2003 ||
                viewMode == 2005) {
            // draw line
            canvas.drawRect(rect, paint);
            // 在矩形框右下角，绘制右下角控制点 90°绘制
            canvas.drawBitmap(scaleBitmap, rect.right - halfScaleWidth, rect.bottom - halfScaleHeight, paint);
            handleRect.set(rect.right - halfScaleWidth, rect.bottom - halfScaleHeight,
                    rect.right + halfScaleWidth, rect.bottom + halfScaleHeight);
        } else if (viewMode == 2004) {
            // The radius is half the smaller side. Example: rect 0,0,200,200 gives radius 100,
            // centre (100,100) and a handle at about (170.7,170.7), since cos and sin of 45° are
            // about 0.707.
            float radius = rect.width() / 2;
            // 取宽高中较小值作为直径使用，防止超出imageview之外
            float height = rect.height() / 2;
            if (radius >= height) {
                radius = height;
            }
            float centerX = rect.left + radius;
            float centerY = rect.top + radius;
            canvas.drawCircle(centerX, centerY, radius, paint);
            // 在圆心45°角位置, 入射角的右下角，绘制控制点图
            // 计算放大按钮的位置
            double rad = Math.PI / 4;
            float dwX = centerX + (float) (radius * Math.cos(rad));
            float dwY = centerY + (float) (radius * Math.sin(rad));

            canvas.drawBitmap(scaleBitmap, dwX - halfScaleWidth,
                    dwY - halfScaleHeight, paint);
            handleRect.set(dwX - halfScaleWidth, dwY - halfScaleHeight,
                    dwX + halfScaleWidth, dwY + halfScaleHeight);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // handleRect comes from the last onDraw, so hit-testing uses the handle as it was
                // drawn.
                handleTouched = handleRect.contains(event.getX(), event.getY());
                rectTouched = rect.contains(event.getX(), event.getY());
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // Adding 0.5 before floor rounds to the nearest pixel: 2.6 gives 3 and -2.6 gives
                // -3.
                int x = (int) Math.floor(rawX - lastRawX + 0.5);
                int y = (int) Math.floor(rawY - lastRawY + 0.5);
                lastRawX = rawX;
                lastRawY = rawY;

                if (viewMode == 2003) {
                    if (handleTouched) {
                        resizeRect(x, y);
                    } else if (rectTouched) {
                        moveRect(x, y);
                    }
                } else if (viewMode == 2004 ||
                        viewMode == 2005) {
                    if (handleTouched) {
                        // Using the smaller delta for both axes keeps the 2004 circle square and
                        // grows 2005 by equal steps on both axes.
                        x = Math.min(x, y);
                        y = x;
                        resizeRect(x, y);
                    } else if (rectTouched) {
                        moveRect(x, y);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouched = false;
                rectTouched = false;
                break;
        }

        invalidate();
        // Every event is consumed so the gesture keeps arriving after ACTION_DOWN.
        return true;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public interface OnDrawRectListener {
    }
}
