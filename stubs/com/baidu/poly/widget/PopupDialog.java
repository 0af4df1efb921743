// Stand-in for the Poly cashier SDK's popup (com.baidu.poly.widget.PopupDialog): a PopupWindow that tells its callback
// when it is dismissed.
package com.baidu.poly.widget;

import android.view.View;
import android.widget.PopupWindow;

public class PopupDialog extends PopupWindow {
    public interface PopupCallback {
        void onConfirm();
    }

    private PopupCallback callback;

    public PopupDialog(View content, int width, int height, boolean focusable) {
        super(content, width, height, focusable);
        setOnDismissListener(() -> {
            if (callback != null) {
                callback.onConfirm();
            }
        });
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    public void showAt(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }
}
