/*
 * Keyboard helpers: a listener type for keyboard height changes and a way to hide the soft input
 * from a view's window.
 */
package com.baidu.tzeditor.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    /** Told the soft keyboard's height in pixels whenever it changes; 0 when it is hidden. */
    public interface OnKeyboardListener {
        /**
         * height is in pixels and is 0 when the keyboard is hidden.
         */
        void onKeyboardChange(int height);
    }

    private KeyboardUtils() {
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        // The view's window token selects the window whose input is hidden; a null view returns
        // before this point.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same as hideSoftInput.
     */
    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }
}
