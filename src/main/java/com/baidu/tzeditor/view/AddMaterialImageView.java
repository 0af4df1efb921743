/*
 * An image view for add-material buttons whose left margin inside a FrameLayout can be moved but
 * never below a minimum read from XML attributes. The constructors run init to load the minimum
 * left and right margins, and setImgLeftMargin clamps, truncates and applies the margin through
 * the layout params.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.baidu.dumate.R;

import res.StyleableAttrs;

/**
 * 添加素材相关的按钮图片，
 * 可通过setImgLeftMargin调整左边距，左边距不小于最小左边距。
 */
public class AddMaterialImageView extends AppCompatImageView {
    /**
     * -1 means not yet read; getImageWidth fills it lazily from the layout params.
     */
    public int mImageWidth = -1;
    public float minLeftMargin;
    public float minRightMargin;

    public AddMaterialImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getImageWidth() {
        // A width of match_parent or wrap_content is also negative, so it is read again on every
        // call.
        if (mImageWidth < 0 && getLayoutParams() != null) {
            mImageWidth = getLayoutParams().width;
        }

        return mImageWidth;
    }

    public float getMinLeftMargin() {
        return minLeftMargin;
    }

    public float getMinRightMargin() {
        return minRightMargin;
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.AddMaterialImageView);
            // The fallbacks 6 and 18 are raw pixels; without attributes both minimums stay 0.
            minLeftMargin = a.getDimension(R.styleable.AddMaterialImageView_minLeftMargin, 6.0f);
            minRightMargin = a.getDimension(R.styleable.AddMaterialImageView_minRightMargin, 18.0f);
            a.recycle();
        }
    }

    /**
     * 设置imageView的左边距
     *
     * @param imgLeftMargin imageView左边距
     */
    public void setImgLeftMargin(float imgLeftMargin) {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            // 外层layout只支持FrameLayout，其他直接跳过
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Example with a minimum of 6: a request of 3.7 becomes 6, while 10.9 is kept and then
        // truncated to 10.
        imgLeftMargin = imgLeftMargin < minLeftMargin ? minLeftMargin : imgLeftMargin;
        // Skipping an unchanged margin avoids a needless layout request.
        if ((int) imgLeftMargin == layoutParams.leftMargin) {
            return;
        }

        layoutParams.leftMargin = (int) imgLeftMargin;

        setLayoutParams(layoutParams);
    }

    public AddMaterialImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

}
