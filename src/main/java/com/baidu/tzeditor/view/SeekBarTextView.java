/*
 * Combines a SeekBar with a progress label, both inflated from one layout. The only active
 * behavior shows the label when the user starts dragging; the other seek callbacks and setListener
 * do nothing. Progress and max are read straight from the SeekBar as floats, and the minimum is
 * fixed at 0.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.dumate.R;

import java.text.DecimalFormat;

public class SeekBarTextView extends LinearLayout{
    public SeekBar seekBar;
    public TextView progressText;
    public View seekTextLayout;

    public DecimalFormat decimalFormat;

    /**
     * Stays -1 until setType is called; its only effect here is creating decimalFormat.
     */
    public int type = -1;

    public SeekBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SeekBarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setListener(OnProgressChangeListener listener) {
    }

    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public void setType(int type) {
        this.type = type;
        if (decimalFormat == null){
            // Created once, on the first setType call. The pattern keeps one decimal digit, so 3
            // formats as "3.0".
            decimalFormat = new DecimalFormat("0.0");
        }
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_seekbar_textview, this);
        seekBar = view.findViewById(R.id.seek_bar);
        progressText = view.findViewById(R.id.tv_progress_text);
        seekTextLayout = view.findViewById(R.id.seek_text_layout);
        initSeekBarListener();
    }

    public final void initSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Nothing in this class hides the label again.
                progressText.setVisibility(VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    public interface OnProgressChangeListener {
    }

    public float getMaxProgress(){
        return seekBar.getMax();
    }

    public float getMinProgress(){
        // Always 0, whatever minimum the SeekBar itself has.
        return 0;
    }

    public float getProgress(){
        return seekBar.getProgress();
    }
}
