/*
 * A CustomTextView that holds three plain values set by callers: a type id, a page-source string
 * and a visible flag. setVisible only stores the flag and does not change the view's on-screen
 * visibility.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class LabelTextView extends CustomTextView {
    public String typeId;
    public String pageFrom;
    public boolean visible = false;

    public LabelTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setPageFrom(String from) {
        this.pageFrom = from;
    }
}
