/*
 * Keeps vertical drags inside the text field while its content can scroll either way: on every
 * touch event it asks the parent not to intercept, then passes the event to the normal EditText
 * handling.
 */
package com.baidu.tzeditor.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/** 可垂直滚动时由自身处理滑动、不让父视图拦截的输入框 */
class AdvancedScrollableEditText : AppCompatEditText {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 如果 EditText 可以垂直滚动
        if (canScrollVertically(-1) || canScrollVertically(1)) {

            // 请求父视图不要拦截触摸事件
            parent.requestDisallowInterceptTouchEvent(true)

            // 检查是否松开或取消事件
            val action = (event.action and MotionEvent.ACTION_MASK)
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Released on lift or cancel so the parent may intercept the next gesture again; a
                // field with nothing to scroll never blocks its parent.
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        // 继续处理触摸事件
        return super.onTouchEvent(event)
    }
}
