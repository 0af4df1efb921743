/*
 * Puts a dimming overlay over the activity's decor view and inflates a guide layout into it. Once
 * laid out, the layout is shifted so its anchor view sits on the target view. A Builder collects
 * the target, layout, anchor id and callbacks, and build wraps them. showWhenReady waits for the
 * target's size before showing, and dismiss removes the overlay and runs onDismiss.
 */
package com.baidu.tzeditor.base.view.guide

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * 新手引导蒙层：盖在页面上的半透明遮罩，放入自定义布局，并让布局中的锚点视图对齐目标视图。
 * 点击遮罩空白处关闭。
 */
class GuideMaskOverlay private constructor(private val builder: Builder) {

    /**
     * Non-null exactly while the overlay is attached, so it doubles as the showing flag and as the
     * guard against a second show.
     */
    private var mask: FrameLayout? = null

    val isShowing: Boolean
        get() = mask != null

    /** 目标视图完成布局后再显示；已显示时不重复添加。 */
    fun showWhenReady() {
        val target = builder.targetView ?: return
        // An unmeasured target gets one posted retry after the next layout pass. If its width is
        // still zero then, nothing is shown and there is no further retry.
        if (target.width > 0 && target.height > 0) show() else target.post { if (target.width > 0) show() }
    }

    private fun show() {
        // This guards against repeated calls and against adding views to an activity that is
        // closing.
        if (mask != null || builder.activity.isFinishing) return
        val target = builder.targetView ?: return
        val decor = builder.activity.window.decorView as? ViewGroup ?: return
        val overlay = FrameLayout(builder.activity).apply {
            setBackgroundColor(MASK_COLOR)
            // A clickable overlay takes every touch, so the page beneath gets none, and any tap on
            // the dim area dismisses.
            isClickable = true
            setOnClickListener { dismiss() }
        }
        val content = LayoutInflater.from(builder.activity).inflate(builder.layoutRes, overlay, false)
        // Marking the content clickable keeps taps on the guide layout from reaching the overlay's
        // dismiss listener.
        content.isClickable = true
        builder.onLayout?.invoke(content)
        overlay.addView(content)
        decor.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mask = overlay
        // Window positions are only valid after the content is laid out, so alignment is posted
        // rather than done here.
        content.post { alignAnchor(content, target) }
        builder.onShow?.invoke()
    }

    /** 把布局平移到锚点视图与目标视图左上角重合的位置。 */
    private fun alignAnchor(content: View, target: View) {
        val anchor = content.findViewById<View>(builder.anchorId) ?: return
        val targetPos = IntArray(2).also { target.getLocationInWindow(it) }
        val anchorPos = IntArray(2).also { anchor.getLocationInWindow(it) }
        // Adds to any existing translation. With the target at (100, 400) and the anchor at (20,
        // 50), the content moves by (80, 350).
        content.translationX += (targetPos[0] - anchorPos[0]).toFloat()
        content.translationY += (targetPos[1] - anchorPos[1]).toFloat()
    }

    fun dismiss() {
        val overlay = mask ?: return
        // Cleared before removal, so a second dismiss returns early and onDismiss runs once per
        // show.
        mask = null
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        builder.onDismiss?.invoke()
    }

    class Builder(internal val activity: Activity) {
        internal var targetView: View? = null
        internal var layoutRes: Int = 0
        /**
         * With NO_ID, findViewById finds no anchor, so alignAnchor leaves the layout where it was
         * inflated.
         */
        internal var anchorId: Int = View.NO_ID
        internal var onLayout: ((View) -> Unit)? = null
        internal var onShow: (() -> Unit)? = null
        internal var onDismiss: (() -> Unit)? = null

        fun setTargetView(view: View) = apply { targetView = view }

        /** 自定义引导布局；anchorId 是布局中与目标视图对齐的视图，onLayout 在布局加入后调用。 */
        fun customLayout(layoutRes: Int, anchorId: Int, onLayout: (View) -> Unit) = apply {
            this.layoutRes = layoutRes
            this.anchorId = anchorId
            this.onLayout = onLayout
        }

        fun setOnShow(action: () -> Unit) = apply { onShow = action }

        fun setOnDismiss(action: () -> Unit) = apply { onDismiss = action }

        fun build(): GuideMaskOverlay = GuideMaskOverlay(this)
    }

    private companion object {
        /**
         * Black at alpha 0x99, about 60% opacity.
         */
        const val MASK_COLOR = 0x99000000.toInt()
    }
}
