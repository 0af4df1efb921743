// Stand-in for the Poly cashier SDK's loading toast view (com.baidu.poly.widget.toast.LoadingToast): a spinner with a
// hint, laid over a parent view.
package com.baidu.poly.widget.toast;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingToast extends LinearLayout {
    public LoadingToast(Context context, String hint) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xCC000000);
        addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(hint)) {
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText(hint);
            addView(text);
        }
    }
}
