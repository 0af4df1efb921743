// Stand-in for the Poly cashier SDK's toast helper (com.baidu.poly.widget.toast.ToastUtil): plain Android toasts.
package com.baidu.poly.widget.toast;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtil {
    private ToastUtil() {}

    /** Shows the message as a short toast; an empty message shows nothing. */
    public static void showSimple(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the message of a loading toast; the icon of the real one is not drawn. */
    public static void showAnim(Context context, int iconRes, String message) {
        showSimple(context, message);
    }
}
