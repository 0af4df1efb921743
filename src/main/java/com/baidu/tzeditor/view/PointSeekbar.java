/*
 * A SeekBar with range 0 to 100 that draws five ticks labelled 1 to 5 at quarter steps and snaps
 * to the nearest tick when the user releases the thumb. onDraw paints ticks at or left of the
 * thumb in the active colour and the rest in the inactive colour, then lets SeekBar draw its own
 * track and thumb on top. getCurrentSelectProgress uses the same windows as snapProgress, giving a
 * tick index from 0 to 4. onTouchEvent stops a scrolling parent from stealing the drag.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

/**
 * This view represent a customized seekbar with five point-like cursors
 */
public class PointSeekbar extends AppCompatSeekBar {
    public Paint activePaint;
    public Paint inactivePaint;
    public Paint textPaint;

    public PointSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * A static route to snapProgress, used by the change listener.
     */
    public static void snapProgressFrom(PointSeekbar seekbar, int progress, boolean animate, boolean fromUser) {
        seekbar.snapProgress(progress, animate, fromUser);
    }

    public final void initPaints(Context context) {
        // The range is fixed at 100, so ticks fall at 0, 25, 50, 75 and 100.
        setMax(100);
        activePaint = new Paint();
        activePaint.setAntiAlias(true);
        activePaint.setColor(getResources().getColor(R.color.white));
        inactivePaint = new Paint();
        inactivePaint.setAntiAlias(true);
        inactivePaint.setColor(getResources().getColor(R.color.color_737278));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.dpToPx(12));
        textPaint.setColor(getResources().getColor(R.color.white));
        // SeekBar holds one change listener, so a caller who sets another listener replaces this
        // one and snapping stops.
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final thumb position is read on release, so snapping happens once per drag
                // instead of on every change.
                int progress = getProgress();
                snapProgressFrom(PointSeekbar.this, progress, true, true);
            }
        });
    }

    /**
     * snap current progress to nearest point-like cursor
     *
     * @param progress progress value to snap
     * @param animate  whether setProgress animates the change
     * @param fromUser not used
     */
    public final void snapProgress(int progress, boolean animate, boolean fromUser) {
        // Each tick i owns the window (i*interval - interval/2, i*interval + interval/2]. With max
        // 100 the interval is 25: progress 37 falls in (12.5, 37.5] and snaps to 25, while 38
        // snaps to 50. Casting to int truncates when max is not a multiple of 4; for example, max
        // 10 sends tick 1 to 2.
        float cursorInterval = getMax() * 1.0f / 4.0f;
        for (int i = 0; i <= 4; i++) {
            if (progress > (i * cursorInterval) - (cursorInterval / 2) && progress <= (i * cursorInterval) + (cursorInterval / 2)) {
                setProgress((int) (i * cursorInterval), animate);
                break;
            }
        }
    }

    /**
     * get current selected point-like cursor
     *
     * @return selected point-like cursor
     */
    public int getCurrentSelectProgress() {
        int progress = getProgress();
        float cursorInterval = getMax() * 1.0f / 4.0f;
        for (int i = 0; i <= 4; i++) {
            // The windows match snapProgress, so after snapping this returns the index of the
            // snapped tick.
            if (progress > (i * cursorInterval) - (cursorInterval / 2) && progress <= (i * cursorInterval) + (cursorInterval / 2)) {
                return i;
            }
        }
        // This is reached only when progress falls in no tick window.
        return -1;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The guard skips tick drawing before layout and avoids a division by a zero max.
        if (getMax() > 0 && getWidth() > 0 && getHeight() > 0) {
            int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float progressRatio = 1.0f * getProgress() / getMax();
            float currentProgressX = progressRatio * contentWidth + getPaddingLeft();
            float activeTickEndX = currentProgressX;

            // Four gaps span the content width. Example: width 400 with 20 px padding on each side
            // gives ticks at x = 20, 110, 200, 290 and 380, and progress 50 puts the thumb at 200,
            // so ticks 1 to 3 are active.
            float tickInterval = 1.0f * contentWidth / 4.0f;

            // Each tick is 6 dp tall, centred on the middle of the height above the bottom
            // padding.
            final int top = (getHeight() - getPaddingBottom()) / 2 - DensityUtils.dpToPx(6) / 2;
            final int bottom = (getHeight() - getPaddingBottom()) / 2 + DensityUtils.dpToPx(6) / 2;

            for (int tickCount = 0; tickCount < 5; tickCount++) {
                String countStr = tickCount + 1 + "";
                float textLength = textPaint.measureText(countStr);
                if (activeTickEndX >= getPaddingLeft() + (tickInterval * tickCount)) {
                    canvas.drawRoundRect(getPaddingLeft() + tickInterval * tickCount,
                            top,
                            getPaddingLeft() + tickInterval * tickCount + DensityUtils.dpToPx(2),
                            bottom,
                            DensityUtils.dpToPx(1),
                            DensityUtils.dpToPx(1),
                            activePaint);
                } else {
                    canvas.drawRoundRect(getPaddingLeft() + tickInterval * tickCount,
                            top,
                            getPaddingLeft() + tickInterval * tickCount + DensityUtils.dpToPx(2),
                            bottom,
                            DensityUtils.dpToPx(1),
                            DensityUtils.dpToPx(1),
                            inactivePaint);
                }

                // The label is centred on the tick's 1 dp midpoint, since the tick is 2 dp wide,
                // and its baseline sits 17 sp above the view's bottom.
                canvas.drawText(tickCount + 1 + "",
                        getPaddingLeft() + tickInterval * tickCount + DensityUtils.dpToPx(1) - textLength / 2,
                        getHeight() - DensityUtils.spToPx(17),
                        textPaint);
            }

        }
        // The superclass draws after the ticks, so its track and thumb cover them.
        super.onDraw(canvas);
    }

    //父View(如ListView、ScrollView)拦截触摸事件的问题：seekBar 无法拖动，需要在 onTouchEvent 方法中请求父 View 不拦截事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Handing interception back on release or cancel lets the parent scroll again.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
