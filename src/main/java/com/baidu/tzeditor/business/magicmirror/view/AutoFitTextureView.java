/*
 * A TextureView whose measured size is the largest box of the ratioWidth:ratioHeight shape that
 * fits inside the size it is offered. When either ratio term is zero, it takes the offered size
 * unchanged.
 */
package com.baidu.tzeditor.business.magicmirror.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * 自适应大小的textureView
 */
public class AutoFitTextureView extends TextureView {

    /**
     * These public ratio terms are read on each measure pass, and assigning them here does not
     * request a layout, so the caller must trigger one.
     */
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // For example, offered 1080x1920 with a 3:4 ratio, 1920*3/4 = 1440 is more than 1080,
            // so the width stays 1080 and the height becomes 1080*4/3 = 1440, with integer
            // division truncating.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
