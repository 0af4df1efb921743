/*
 * Abstract RelativeLayout base that stores its Context in a public field and then runs the
 * subclass's initLayout from the constructor.
 */
package com.baidu.tzeditor.view.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class EditControlView extends RelativeLayout {
    public Context context;

    public EditControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Runs inside the superclass constructor, so a subclass's own field initializers have not
        // yet run when initLayout executes.
        initLayout();
    }

    public abstract void initLayout();
}
