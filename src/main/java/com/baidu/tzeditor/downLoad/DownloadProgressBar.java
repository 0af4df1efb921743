/*
 * Progress bar that paints its progress as a white percentage label centred over the bar.
 * setProgress refreshes the label text, and onDraw measures the label and draws it on top of the
 * bar.
 */
package com.baidu.tzeditor.downLoad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.baidu.tzeditor.base.utils.DensityUtils;

public class DownloadProgressBar extends ProgressBar {

    public String text;
    public Paint paint;
    public Context context;

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void setText(int progress) {
        // Integer percentage of getMax(), truncated. For example, progress 30 with max 200 gives
        // 30*100/200 = 15, shown as "15%".
        text = String.valueOf(progress * 100 / getMax()) + "%";
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // Starting empty gives onDraw a non-null string before the first setProgress.
        text = "";
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        this.paint.getTextBounds(this.text, 0, this.text.length(), rect);
        float duration_text_size = DensityUtils.dp2px(12.0f);
        paint.setTextSize(duration_text_size);
        // Subtracting the centre of the text bounds centres the label itself rather than its
        // baseline origin. centerY is negative for text above the baseline, so y moves down.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.paint);

    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setText(progress);
    }
}
