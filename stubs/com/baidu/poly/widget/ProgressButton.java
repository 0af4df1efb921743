// Stand-in for the Poly cashier SDK's button with a loading state (com.baidu.poly.widget.ProgressButton): a button
// whose text becomes an ellipsis and which is disabled while loading.
package com.baidu.poly.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ProgressButton extends AppCompatButton {
    private CharSequence label = "";

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        label = text == null ? "" : text;
        super.setText(label);
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public void startLoading() {
        setEnabled(false);
        super.setText("\u2026");
    }

    public void stopLoading() {
        setEnabled(true);
        super.setText(label);
    }

    public void reset() {
        stopLoading();
    }
}
