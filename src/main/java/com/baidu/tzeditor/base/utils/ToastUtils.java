/*
 * Every text entry point ends in showText: the resource variants first go through showRes to
 * resolve the string, and the CharSequence variants pass a short or long duration. showText and
 * showCustomView both hand their work to runOnMain. Custom-view toasts need an instance, which
 * getInstance supplies as the single INSTANCE.
 */
package com.baidu.tzeditor.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * Shows toasts with the application context, on the main thread whichever thread asks. Empty texts
 * show nothing.
 */
public final class ToastUtils {

    private static final ToastUtils INSTANCE = new ToastUtils();

    /**
     * Bound to the main looper when the class loads, so work posted from any thread runs on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public static void show(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showRes(resId);
    }

    public static void showShort(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        showRes(resId);
    }

    public static void showLong(CharSequence text) {
        showText(text, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showRes(resId);
    }

    public static void showText(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        showRes(resId);
    }

    public static void showResToast(int resId) {
        showRes(resId);
    }

    /**
     * Resolves the string on the calling thread; a resource that resolves to an empty string is
     * then dropped by showText.
     */
    public static void showRes(int resId) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        showText(context.getString(resId), Toast.LENGTH_SHORT);
    }

    /** Shows {@code view} as the toast's content (a custom toast layout). */
    public void showView(View view) {
        showCustomView(view);
    }

    public void showCustomView(final View view) {
        if (view == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = AppContextHolder.getContext();
                // Falls back to the view's own context when the holder has none, so a custom toast
                // can still be built.
                Toast toast = new Toast(context != null ? context : view.getContext());
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private static void showText(final CharSequence text, final int duration) {
        final Context context = AppContextHolder.getContext();
        // The context is read and checked before posting, so nothing is queued when it is missing
        // or the text is empty.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the action runs at once, before the call returns. From any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
