/*
 * A LinearLayout panel for picking colours that only inflates layout_color_pick into itself; both
 * constructors do this, so the panel's children exist as soon as it is constructed.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;

/**
 * 颜色选择Panel
 */
public class ColorPickView extends LinearLayout {
    public ColorPickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_color_pick, this);
    }

    public ColorPickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
