package com.baidu.filmtool.android.painter.view.pad

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.baidu.filmtool.android.painter.buddy.PadDrawable
import com.baidu.filmtool.android.painter.model.TzPadDoc

/**
 * View that shows a pad document through a PadDrawable and edits the text of its items.
 */
class TzPad(context: Context, val doc: TzPadDoc) : View(context) {
    val padDrawable = PadDrawable(context, doc)

    init {
        padDrawable.callback = this
    }

    fun updateText(index: Int, text: String, layoutInMainThread: Boolean) {
        padDrawable.setItemText(index, text, layoutInMainThread)
    }

    /**
     * Lays every item out again with its placeholder text.
     */
    fun reset(layoutInMainThread: Boolean) {
        doc.items.forEachIndexed { index, item -> updateText(index, item.document.placeholder, layoutInMainThread) }
    }

    /**
     * In draw mode each text item shows its dashed border.
     */
    fun setDrawMode(drawMode: Boolean) {
        padDrawable.children.forEach { it.setShowBorder(drawMode) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        padDrawable.updateContentRect(Rect(0, 0, w, h))
        padDrawable.setBounds(0, 0, w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        padDrawable.draw(canvas)
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        return who === padDrawable || super.verifyDrawable(who)
    }

    companion object {
        fun create(context: Context, doc: TzPadDoc, params: FrameLayout.LayoutParams): TzPad {
            return TzPad(context, doc).apply { layoutParams = params }
        }
    }
}
