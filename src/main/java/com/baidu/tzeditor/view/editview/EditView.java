/*
 * Abstract RelativeLayout base whose constructor saves the Context and then runs three setup hooks
 * in a fixed order: initViews, initContent, then afterInit, which is empty unless overridden. A
 * closed listener can be stored, but its interface declares no methods.
 */
package com.baidu.tzeditor.view.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class EditView extends RelativeLayout {
    public OnClosedListener closedListener;
    public Context context;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // All three hooks run before subclass field initializers.
        initViews();
        initContent();
        afterInit();
    }

    public abstract void initViews();
    public abstract void initContent();

    public void afterInit() {
    }

    public void setOnClosedListener(OnClosedListener onClosedListener) {
        this.closedListener = onClosedListener;
    }

    public interface OnClosedListener {
    }
}
