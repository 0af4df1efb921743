/*
 * Base dialog fragment for chat bottom sheets. It applies BottomSheetDialogTheme in onCreate. It
 * makes the dialog window resize for the keyboard and keeps the keyboard hidden at first. When the
 * view is created, it installs an insets listener if that is enabled. On every start, it hands the
 * sheet container to configureExpandedSheet. The insets listener remembers the view's own bottom
 * padding, so the padding can grow above the keyboard or system bars but never shrinks below the
 * layout's value.
 */
package com.baidu.dumate.conversation.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.baidu.dumate.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlin.math.max

abstract class BaseChatBottomSheet : BottomSheetDialogFragment() {

    /**
     * Always true here; subclasses change the behaviour by overriding isInsetsPaddingEnabled,
     * which reads this flag.
     */
    val applyWindowInsets: Boolean = true

    companion object {
        // Keeps the bottom padding above the keyboard, or above the system bars when no keyboard is shown.
        fun applyInsetsPadding(originalBottomPadding: Int, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val systemBarsBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Example: with the keyboard at 300 px and bars at 48 px this picks 300; with the
            // keyboard hidden the ime inset is 0, so it picks 48.
            val bottom = if (imeBottom > 0) imeBottom else systemBarsBottom
            // With an original padding of 16 the result is 300 or 48; with an original padding of
            // 60 and bars at 48 it stays 60.
            v.setPadding(
                v.paddingLeft,
                v.paddingTop,
                v.paddingRight,
                max(originalBottomPadding, bottom)
            )
            // Insets are returned unchanged rather than consumed.
            return insets
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is built in onCreateDialog, so it is set here.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Skipped when the window is null.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Returns quietly if the dialog is not a BottomSheetDialog or the sheet container id is
        // not found.
        val dialog = dialog as? BottomSheetDialog ?: return
        val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(sheet)
        // Runs on every onStart, so the sheet is expanded again each time the fragment restarts.
        configureExpandedSheet(sheet, behavior)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isInsetsPaddingEnabled()) {
            installInsetsListener(view)
        }
    }

    /**
     * By default the sheet opens fully expanded, skips the collapsed state and cannot be dragged,
     * so a swipe cannot shrink or close it.
     */
    open fun configureExpandedSheet(sheet: View, behavior: BottomSheetBehavior<View>) {
        behavior.skipCollapsed = true
        behavior.isDraggable = false
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    open fun isInsetsPaddingEnabled(): Boolean {
        return applyWindowInsets
    }

    fun installInsetsListener(target: View) {
        // Captured once, before any insets are applied; calling this again later would capture
        // padding that was already enlarged.
        val originalBottomPadding = target.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(target) { v, insets ->
            applyInsetsPadding(originalBottomPadding, v, insets)
        }
    }
}
