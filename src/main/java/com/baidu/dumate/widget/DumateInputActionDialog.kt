/*
 * A bottom sheet that offers camera, photo, file, artifact and skill actions. Each tap first
 * records a diagnostic UI event for this dialog and then runs an optional callback that the caller
 * supplies through the setters at the end. Callbacks are read when the row is tapped, but the
 * artifact row's visibility is fixed from its callback when the view is created. The sheet opens
 * fully expanded and cannot be dragged.
 */
package com.baidu.dumate.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.diagnostics.DiagnosticUiRecorder
import com.baidu.dumate.login.LoginManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DumateInputActionDialog : BottomSheetDialogFragment() {

    private var onCamera: (() -> Unit)? = null
    private var onPhoto: (() -> Unit)? = null
    private var onFile: (() -> Unit)? = null
    private var onArtifact: (() -> Unit)? = null
    private var onSkill: (() -> Unit)? = null
    private var onDismiss: (() -> Unit)? = null

    companion object {
        fun create(): DumateInputActionDialog = DumateInputActionDialog()
    }

    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    /**
     * Returns silently when the fragment is not attached. Otherwise it dismisses with state loss
     * allowed, so the call does not fail after the host has saved its state.
     */
    fun dismissSafely() {
        if (!isAdded) return
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.window?.navigationBarColor = Color.parseColor("#F2F5FA")
        // The sheet container is only looked up once the dialog is shown. Wrap-content height
        // together with the expanded state and skipCollapsed opens it at full content height with
        // no peek step, and disabling dragging stops a swipe from closing it.
        dialog.setOnShowListener {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                it.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                with(BottomSheetBehavior.from(it)) {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    skipCollapsed = true
                    isDraggable = false
                }
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_dumate_input_action, container, false)

    /**
     * The caller's dismiss callback runs before the superclass handles the dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        onDismiss?.invoke()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_ACTION_DIALOG, DiagnosticUiRecorder.Target.CLOSE)
            dismiss()
        }
        // The file row's title depends on the same diagnostic-buttons flag that hides the artifact
        // row.
        view.findViewById<TextView>(R.id.tvFileActionTitle).setText(
            if (LoginManager.isShowDiagnosticButtons()) R.string.input_action_file else R.string.input_action_local_file
        )
        view.findViewById<View>(R.id.actionCamera).setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_ACTION_DIALOG, DiagnosticUiRecorder.Target.CAMERA)
            onCamera?.invoke()
        }
        view.findViewById<View>(R.id.actionPhoto).setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_ACTION_DIALOG, DiagnosticUiRecorder.Target.PHOTO)
            onPhoto?.invoke()
        }
        view.findViewById<View>(R.id.actionFile).setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_ACTION_DIALOG, DiagnosticUiRecorder.Target.FILE)
            onFile?.invoke()
        }

        val artifactAction = view.findViewById<View>(R.id.actionArtifact)
        // The row is shown only when diagnostic buttons are off and an artifact callback was set
        // before this point. Setting the callback later does not reveal the row.
        artifactAction.visibility = if (!LoginManager.isShowDiagnosticButtons() && onArtifact != null) View.VISIBLE else View.GONE
        artifactAction.setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_ACTION_DIALOG, DiagnosticUiRecorder.Target.ARTIFACT)
            // The artifact and skill rows close the sheet before running their callback. The
            // camera, photo and file rows leave it open.
            dismiss()
            onArtifact?.invoke()
        }

        view.findViewById<View>(R.id.actionSkill).setOnClickListener {
            DiagnosticUiRecorder.record(DiagnosticUiRecorder.Surface.INPUT_ACTION_DIALOG, DiagnosticUiRecorder.Target.SKILL)
            dismiss()
            onSkill?.invoke()
        }
    }

    /**
     * These setters replace any earlier callback, and passing null turns that action into logging
     * only.
     */
    fun setOnCamera(callback: (() -> Unit)?) { onCamera = callback }
    fun setOnPhoto(callback: (() -> Unit)?) { onPhoto = callback }
    fun setOnFile(callback: (() -> Unit)?) { onFile = callback }
    fun setOnArtifact(callback: (() -> Unit)?) { onArtifact = callback }
    fun setOnSkill(callback: (() -> Unit)?) { onSkill = callback }
    fun setOnDismiss(callback: (() -> Unit)?) { onDismiss = callback }
}
