/*
 * An AddMaterialImageView subtype with no behaviour of its own; both constructors reach the
 * parent's three-argument constructor, so the minimum margins still load from attributes.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class CustomLeftMarginImageView extends AddMaterialImageView {
    public CustomLeftMarginImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLeftMarginImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
