/*
 * Holds a seek listener and the current progress for a video progress bar; the listener is only
 * stored here.
 */
package com.baidu.tzeditor.videoprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 *  视频播放控制的分段进度条
 */
public class TzSeekBar extends RelativeLayout {

    // 当前的滑块进度
    public int progress = 0;
    public SeekBar.OnSeekBarChangeListener seekListener;


    public TzSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TzSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        this.seekListener = l;
    }

    /**
     * 设置进度
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        // Stores the value and asks for a new layout pass rather than a plain redraw.
        requestLayout();
    }
}
