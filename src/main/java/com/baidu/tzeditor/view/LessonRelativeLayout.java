/*
 * A RelativeLayout that hides the soft keyboard when a touch lands outside the EditText stored in
 * focusedView. dispatchTouchEvent checks every event of every action, then passes it on unchanged,
 * so children still receive the touch. Callers must set focusedView, and while it is null no check
 * is made.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.baidu.tzeditor.base.utils.KeyboardUtils;

public class LessonRelativeLayout extends RelativeLayout {
    /**
     * 最新获取焦点的view
     */
    public View focusedView;

    public LessonRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public LessonRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 判断触摸点是否在有焦点的 EditText 之外
     *
     * @param motionEvent 触摸点
     * @return true / false
     */
    public final boolean isTouchOutsideFocusedView(MotionEvent motionEvent) {
        boolean isTouchOutside = false;
        // Any exception during the check is printed, and the method then reports the touch as
        // inside.
        try {

            if (focusedView instanceof EditText) {
                int[] locations = {0, 0};
                // getLocationOnScreen and getRawX/getRawY both use screen coordinates, so the
                // comparison needs no conversion.
                focusedView.getLocationOnScreen(locations);

                int left = locations[0];
                int top = locations[1];
                int bottom = top + focusedView.getHeight();
                int right = left + focusedView.getWidth();
                // The comparisons are strict, so a touch exactly on the border counts as outside.
                // For example, with left = 100, rawX = 100 hides the keyboard.
                if (!(motionEvent.getRawX() > left && motionEvent.getRawX() < right
                        && motionEvent.getRawY() > top && motionEvent.getRawY() < bottom)) {
                    isTouchOutside = true;
                }
            }
        } catch (Exception editTextException) {
            editTextException.printStackTrace();
        }
        return isTouchOutside;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (focusedView != null) {
            if (isTouchOutsideFocusedView(event)) {
                //所点击 view 不属于有焦点的 view 范围,隐藏输入法
                KeyboardUtils.hideSoftInput(focusedView);
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(event);
    }
}
