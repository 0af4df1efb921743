// Stand-in for the Poly cashier SDK's loading-toast helper (com.baidu.poly.widget.toast.LoadingToastHelper).
package com.baidu.poly.widget.toast;

import android.view.ViewGroup;

public final class LoadingToastHelper {
    private LoadingToastHelper() {}

    /** Adds a loading toast to the parent; a timeout of 0 or less keeps it until dismissed. */
    public static LoadingToast show(ViewGroup parent, ViewGroup.LayoutParams params, String hint, long timeoutMs) {
        final LoadingToast toast = new LoadingToast(parent.getContext(), hint);
        parent.addView(toast, params);
        if (timeoutMs > 0) {
            toast.postDelayed(() -> dismiss(toast), timeoutMs);
        }
        return toast;
    }

    public static void dismiss(LoadingToast toast) {
        if (toast != null && toast.getParent() instanceof ViewGroup) {
            ((ViewGroup) toast.getParent()).removeView(toast);
        }
    }
}
