package com.baidu.tzeditor.base.utils

import android.app.Activity
import android.view.ViewTreeObserver
import android.view.Window

/**
 * Keyboard-height observation for a window; resetWindow removes what observeKeyboardHeight added.
 */
object WindowUtils {

    private val observers = HashMap<Window, ViewTreeObserver.OnGlobalLayoutListener>()

    /** Calls [onChange] with the keyboard height in pixels each time it changes (0 when hidden). */
    @JvmStatic
    fun observeKeyboardHeight(activity: Activity, onChange: (Int) -> Unit) {
        val window = activity.window
        resetWindow(window)
        val decorView = window.decorView
        var last = -1
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val height = KeyboardObserver.keyboardHeight(decorView)
            if (height != last) {
                last = height
                onChange(height)
            }
        }
        observers[window] = listener
        decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun resetWindow(window: Window?) {
        window ?: return
        val listener = observers.remove(window) ?: return
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
