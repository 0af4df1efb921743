/*
 * Draws a seek bar track split into one rounded bar per entry of a duration list, each bar's
 * length proportional to its duration, with a gap between bars. setDurationList supplies the
 * durations, and setProgress stores the progress and requests a redraw. The progress must use the
 * same units as the durations. onDraw sums the durations and lays the bars across the width inside
 * the padding. It paints each bar in the translucent segment color, then overpaints in white the
 * part up to the progress. The platform track is not drawn because super.onDraw is not called; the
 * thumb is drawn through reflection into AbsSeekBar.
 */
package com.baidu.tzeditor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.ListUtils;
import com.baidu.tzeditor.base.utils.DensityUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 *  分段式的seekbar
 */
@SuppressLint("AppCompatCustomView")
public class SegmentSeekBar extends SeekBar {

    public Paint paint;
    public Bitmap reverseBitmap;
    public List<Long> durations;
    /**
     * Last value passed to setProgress; onDraw compares it with cumulative durations, not with
     * getProgress.
     */
    public int progress;
    /**
     * Bar thickness in pixels, also used as the corner radius of each bar.
     */
    public int barHeight = DensityUtils.dpToPx(2);
    /**
     * Pixels cut from the right end of every bar but the last, leaving the gap before the next
     * bar.
     */
    public int gapWidth = DensityUtils.dpToPx(2);
    public int segmentColor = Color.parseColor("#66FFFFFF");

    public Rect clipRect;
    public RectF segmentRect;

    public SegmentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SegmentSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Runs from the constructors after the field initialisers, so barHeight and gapWidth already
     * hold pixel values here.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(segmentColor);
        Bitmap temp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_reverse_round);
        Matrix matrix = new Matrix();
        // Scales the decoded icon to exactly gapWidth by barHeight pixels, stretching it if the
        // aspect ratios differ.
        matrix.setRectToRect(new RectF(0, 0, temp.getWidth(), temp.getHeight()), new RectF(0, 0, gapWidth, barHeight), Matrix.ScaleToFit.FILL);
        reverseBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);

        clipRect = new Rect();
        segmentRect = new RectF();
    }

    public void setDurationList(List<Long> durations) {
        // No redraw is requested here; the new bars appear on the next draw, for example after
        // setProgress.
        this.durations = durations;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        int width = getWidth(); // 滑动条的总长度
        int height = getHeight(); // 滑动条的高度
        // With no durations nothing is drawn, not even the thumb.
        if (ListUtils.isEmpty(durations)) {
            return;
        }
        int itemcnt = durations.size();
        int allDuration = 0;
        for (int i = 0; i < itemcnt; i++) {
            allDuration += durations.get(i);
        }

        int left = getPaddingLeft();
        float segmentEnd = 0;
        for (int i = 0; i <= itemcnt - 1; i++) {
            segmentEnd += durations.get(i);
            // Right edge of this bar relative to the left padding, taken from the cumulative
            // duration. Example: durations 2000, 3000 and 5000 over 500 content pixels give 100,
            // 250 and 500.
            int curright = (int) (segmentEnd / allDuration * (getWidth() - getPaddingLeft() - getPaddingRight()));

            segmentRect.setEmpty();
            segmentRect.left = left;
            // Every bar but the last stops gapWidth short; the last reaches the full content
            // width.
            segmentRect.right = getPaddingLeft() + curright - gapWidth;
            if (i == itemcnt - 1) {
                segmentRect.right = getPaddingLeft() + curright;
            }

            // The next bar starts at this bar's unshortened end, so the gap falls between the
            // bars.
            left = getPaddingLeft() + curright;
            // A bar whose right edge is at or left of clipRect.left is narrowed to one pixel.
            if (segmentRect.right <= clipRect.left) {
                segmentRect.right = segmentRect.left + 1 ;
            }
            segmentRect.top = getHeight() / 2 - barHeight / 2;
            segmentRect.bottom = getHeight() / 2 + barHeight / 2;

            paint.setColor(segmentColor);
            canvas.drawRoundRect(segmentRect, barHeight, barHeight, paint);

            paint.setColor(Color.WHITE);

            // Cumulative duration before this bar. In the example above, with progress 3500 the
            // first bar is fully white. The second is white up to 175 pixels minus gapWidth, and
            // the third stays unchanged.
            int preleft = (int) (segmentEnd - durations.get(i));
            if (progress >= (int) segmentEnd) {
                canvas.drawRoundRect(segmentRect, barHeight, barHeight, paint);
            } else if (progress >= preleft) {
                int curProgresRight = (int) (((float)(progress  * 1.0 / allDuration))
                        * (getWidth() - getPaddingLeft() - getPaddingRight()));
                segmentRect.right = getPaddingLeft() + curProgresRight - gapWidth;
                // Skips the white part when it would be empty or inverted, as happens just after a
                // bar's start.
                if (segmentRect.right > segmentRect.left) {
                    canvas.drawRoundRect(segmentRect, barHeight, barHeight, paint);
                }
            }
        }

        Drawable mThumb = null;
        try {
            // The thumb is private in AbsSeekBar, so it is read by reflection; any failure leaves
            // it null and no thumb is drawn.
            Field field = AbsSeekBar.class.getDeclaredField("mThumb");// progress拖动块
            field.setAccessible(true);
            mThumb = (Drawable) field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mThumb != null) {
            try {
                // Invokes the framework's private drawThumb so the thumb still appears over the
                // custom bars.
                Method method = AbsSeekBar.class.getDeclaredMethod("drawThumb", Canvas.class);
                method.setAccessible(true);
                method.invoke(this, canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        this.progress = progress;
        invalidate();
    }
}
