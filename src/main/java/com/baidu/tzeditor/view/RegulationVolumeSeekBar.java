/*
 * A SeekBar that paints small marks under its own track and thumb: a center tick at the middle of
 * the view and, when enabled, a recommendation tick at regulationVolume. Each tick turns white
 * once progress is past it and otherwise uses centerLineColor. setDrawRecommendLine must be called
 * before setRegulationVolume, because the latter stores 0 while the flag is off, and a value of 0
 * suppresses the tick.
 */
package com.baidu.tzeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.baidu.dumate.R;
import com.baidu.tzeditor.base.utils.DensityUtils;

@SuppressLint("AppCompatCustomView")
public class RegulationVolumeSeekBar extends SeekBar {
    public Paint paint;
    public RectF rect;
    public boolean drawRecommendLine = false;//是否绘制素材建议线
    /**
     * Progress value where the recommendation tick goes; 0 means no tick.
     */
    public int regulationVolume = 0;

    public final int centerLineHeight = DensityUtils.dp2px(6);//线段 高
    public final int centerLineWidth = DensityUtils.dp2px(2);//线段 宽
    public int centerLineColor = getResources().getColor(R.color.color_ff757575);

    public final int recommendLineHeight = DensityUtils.dp2px(4);//线段 高
    public final int recommendLineWidth = DensityUtils.dp2px(2);//线段 宽
    public int recommendLineX = 0;
    public int recommendLineY = 0;
    public int thumbWidth = 0;

    public RegulationVolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RegulationVolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    public int getCenterLineColor() {
        return centerLineColor;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        int w = getWidth() / 2;
        int h = getHeight() / 2;

        paint.setColor(centerLineColor);//线段
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        // Compared as a float: with max 100, progress 51 draws a white center tick, while progress
        // 50 keeps centerLineColor.
        if (getProgress() > getMax() / 2.0f) {
            paint.setColor(getResources().getColor(R.color.white));
        } else {
            paint.setColor(centerLineColor);
        }
        rect.left = w - centerLineWidth / 2f;
        rect.top = h - centerLineHeight / 2f;
        rect.right = w + centerLineWidth / 2f;
        rect.bottom = h + centerLineHeight / 2f;
        canvas.drawRoundRect(rect, 9, 9, paint);

        if (drawRecommendLine && regulationVolume > 0) {
            if (getProgress() > regulationVolume) {
                paint.setColor(getResources().getColor(R.color.white));
            } else {
                paint.setColor(centerLineColor);
            }
            if (getThumb() != null) {
                // If the thumb is null, the width from the last draw is kept, or 0 if there was
                // none.
                thumbWidth = getThumb().getIntrinsicWidth();
            }
            // The tick is pulled half a thumb toward the center, using integer math. Example:
            // width 1000, max 100, thumbWidth 40: value 30 gives 300 + 20 = 320, and value 70
            // gives 700 - 20 = 680.
            if (regulationVolume < getMax() / 2f) {
                recommendLineX = regulationVolume * getWidth() / getMax() + thumbWidth / 2;
            } else {
                recommendLineX = regulationVolume * getWidth() / getMax() - thumbWidth / 2;
            }
            recommendLineY = getHeight() / 2;
            // A tick closer than 8 dp to the center tick is skipped so the two do not overlap.
            if (Math.abs(recommendLineX - w) > DensityUtils.dp2px(8)) {//防止建议线和中心线 太接近
                rect.left = recommendLineX - recommendLineWidth / 2f;
                rect.top = recommendLineY - recommendLineHeight / 2f;
                rect.right = recommendLineX + recommendLineWidth / 2f;
                rect.bottom = recommendLineY + recommendLineHeight / 2f;
                canvas.drawRoundRect(rect, 9, 9, paint);
            }
        }
        // Called last so the track and thumb paint over both ticks.
        super.onDraw(canvas);
    }

    public void setCenterLineColor(int centerLineColor) {
        this.centerLineColor = centerLineColor;
    }

    public void setDrawRecommendLine(boolean drawRecommendLine) {
        this.drawRecommendLine = drawRecommendLine;
    }

    public void setRegulationVolume(int regulationVolume) {
        // Stored as 0 while drawRecommendLine is false, so onDraw draws no tick even if the flag
        // is turned on later.
        this.regulationVolume = drawRecommendLine ? regulationVolume : 0;
    }
}
