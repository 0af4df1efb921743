/*
 * LinearLayout with no added behaviour; the two-argument constructor used by XML inflation
 * delegates with a default style attribute of 0.
 */
package com.baidu.tzeditor.ui.trackview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 包含Clip为多个Layout的容器
 */
public class ClipLinearLayout extends LinearLayout {

    public ClipLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
