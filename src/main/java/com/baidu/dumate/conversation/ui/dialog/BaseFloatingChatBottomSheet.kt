/*
 * Turns the chat sheet into a floating one. The dialog window has no dim and a transparent
 * background, and each subclass's content sits inside a shared frame layout. onCreateDialog calls
 * the parent first, so the soft-input settings stay, and then clears the window. onCreateView
 * inflates the frame, asks createContentView for the body and adds it at full width and wrapped
 * height.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.baidu.dumate.R

abstract class BaseFloatingChatBottomSheet : BaseChatBottomSheet() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Skipped when the window is null.
        dialog.window?.let(::makeWindowTransparent)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout's root must be a ViewGroup, or this cast throws.
        val view = inflater.inflate(R.layout.dialog_conversation_floating_bottom_sheet, container, false) as ViewGroup
        val contentContainer = view.findViewById<ViewGroup>(R.id.conversation_floating_bottom_sheet_content)
        // createContentView gets the outer root as its container, not the inner content container
        // it is added to.
        contentContainer.addView(
            createContentView(inflater, view),
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        return view
    }

    /**
     * The returned view must not already have a parent, because addView throws for a view that is
     * attached elsewhere.
     */
    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup): View

    /**
     * Both the window background and the decor view are cleared, so only the layout's own
     * drawables are visible.
     */
    fun makeWindowTransparent(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0f)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }
}
