// Stand-in for the Poly cashier SDK's auto-sign loading view (com.baidu.poly.widget.autosign.SignLoadingView): a
// spinner shown and hidden by the panel.
package com.baidu.poly.widget.autosign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SignLoadingView extends FrameLayout {
    public SignLoadingView(Context context) {
        this(context, null);
    }

    public SignLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
