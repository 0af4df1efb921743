package com.baidu.tzeditor.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: the keyboard height is the part of the decor
 * view that the visible frame no longer covers.
 */
public class KeyboardObserver {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private int lastHeight = -1;

    public void register(Activity activity, final KeyboardUtils.OnKeyboardListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        unregister(activity);
        final View decorView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = keyboardHeight(decorView);
                if (height != lastHeight) {
                    lastHeight = height;
                    listener.onKeyboardChange(height);
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void unregister(Activity activity) {
        if (activity == null || layoutListener == null) {
            return;
        }
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
        lastHeight = -1;
    }

    static int keyboardHeight(View decorView) {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int hidden = decorView.getRootView().getHeight() - visible.bottom;
        // A small gap is the navigation bar, not a keyboard.
        return hidden > decorView.getRootView().getHeight() / 5 ? hidden : 0;
    }
}
