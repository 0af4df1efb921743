/*
 * Records a tracking event each time a new gesture starts anywhere inside this layout, then
 * dispatches the touch as usual. Only ACTION_DOWN is recorded, so one record is made per gesture;
 * the event itself is never consumed or changed.
 */
package com.baidu.tzeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import tracker.TouchTracker;

public class TouchConstraintLayout extends ConstraintLayout {
    public TouchConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            TouchTracker.record(1181);
        }
        return super.dispatchTouchEvent(ev);
    }
}
