/*
 * A process-wide registry that links message text views to selection slots and forwards their
 * gestures to whatever handlers are set in the global hooks. attachTo installs a view's touch and
 * long-click listeners. attach and setTextKey record a slot per view and announce each bind.
 * setExpandTag stores a per-view expand action. Both maps have weak keys, so entries go once a
 * view is collected, and an unset hook turns its gesture into a no-op.
 */
package com.baidu.dumate.conversation.ui.action

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.TextView
import java.util.WeakHashMap

/**
 * 消息文本的选择登记处。
 * 各文本视图在此登记自己所在的区域和绑定的内容；长按、抬手、换绑和文本变化经这里的全局钩子
 * 交给当前的 MessageActionController。
 */
object TextSelectionHelper {

    /** 长按：视图、区域、按下点的屏幕坐标。 */
    var longPressHandler: ((TextView, MessageArea, Float, Float) -> Unit)? = null

    /** 视图换绑到新内容。 */
    var itemBindListener: ((TextView, SelectionSlot) -> Unit)? = null

    /** 视图是否正持有当前选择（抬手时据此决定要不要重新应用选择）。 */
    var expandableChecker: ((TextView) -> Boolean)? = null

    /** 持有选择的视图上手指抬起。 */
    var touchUpListener: ((TextView) -> Unit)? = null

    /** 视图文本即将改变。 */
    var attachListener: ((TextView) -> Unit)? = null

    /** 是否处于划词状态。 */
    var isEnabled: Boolean = false

    private val slots = WeakHashMap<TextView, SelectionSlot>()
    private val expanders = WeakHashMap<TextView, () -> Boolean>()

    @SuppressLint("ClickableViewAccessibility")
    fun attachTo(view: TextView, area: MessageArea) {
        // The touch listener writes the raw down position here and the long-click listener reads
        // it, so a long press reports where the finger first went down.
        val down = FloatArray(2)
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    down[0] = event.rawX
                    down[1] = event.rawY
                }

                MotionEvent.ACTION_UP -> {
                    // The up event is forwarded only when the checker is set and says true for
                    // this view.
                    if (expandableChecker?.invoke(v as TextView) == true) {
                        touchUpListener?.invoke(v)
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view's own long click and text
            // selection still run.
            false
        }
        view.setOnLongClickListener { v ->
            val handler = longPressHandler ?: return@setOnLongClickListener false
            handler(v as TextView, area, down[0], down[1])
            // The long click is consumed only when a handler exists; otherwise it falls through to
            // default handling.
            true
        }
    }

    /** 视图绑定到 [itemKey] 的第 [blockIndex] 块。 */
    fun attach(view: TextView, itemKey: String, blockIndex: Int) {
        val slot = SelectionSlot(itemKey, blockIndex)
        slots[view] = slot
        itemBindListener?.invoke(view, slot)
    }

    /** 以文本内容作为键绑定；null 解除绑定。 */
    fun setTextKey(view: TextView, key: String?) {
        if (key == null) {
            unbindItem(view)
        } else {
            // A text key always binds as block 0.
            attach(view, key, 0)
        }
    }

    fun unbindItem(view: TextView) {
        slots.remove(view)
    }

    fun getItemRef(view: TextView): SelectionSlot? =
        slots[view]

    /** 折叠文本的展开动作：返回 true 表示确实展开了。 */
    fun setExpandTag(view: TextView, expand: () -> Boolean) {
        expanders[view] = expand
    }

    /** 划词前展开折叠的文本；返回是否展开了。 */
    fun isExpandable(view: TextView): Boolean = expanders[view]?.invoke() ?: false

    /**
     * Selection is offered exactly when a long-press handler is installed.
     */
    fun shouldShowSelection(): Boolean = longPressHandler != null
}
