/*
 * Shows a bottom-anchored sheet where the user picks one file type filter, or none, and reports
 * the pick on confirm. The init block inflates the layout, draws the window edge to edge and gives
 * each option a click handler that stores its value in selectedType and then calls
 * refreshSelection to restyle every option. The confirm button dismisses the dialog and passes
 * selectedType to onConfirm, while the close button only dismisses. show() widens the window once
 * it is shown.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.baidu.dumate.R

class FileTypeFilterDialog(
    activity: Activity,
    initialType: String?,
    private val onConfirm: (String?) -> Unit
) : Dialog(activity, R.style.BottomSheetDialog) {

    /**
     * The "all" option maps to null, meaning no filter, and onConfirm receives null when it is
     * chosen.
     */
    private val typeLabelsById = mapOf(
        R.id.optTypeAll to null,
        R.id.optDocument to "document",
        R.id.optSpreadsheet to "spreadsheet",
        R.id.optPresentation to "presentation",
        R.id.optImage to "image",
        R.id.optVideo to "video",
        R.id.optAudio to "audio",
        R.id.optWebpage to "webpage",
        R.id.optCode to "code",
        R.id.optOther to "other",
    )

    /**
     * If initialType matches no value in the map, no option is selected until the user taps one.
     */
    private var selectedType: String? = initialType

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_file_type_filter, null, false)
        setContentView(contentView)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(0)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Content now extends under the navigation bar, so installBottomInsetListener has to
            // pad the bottom by hand.
            WindowCompat.setDecorFitsSystemWindows(this, false)
            navigationBarColor = Color.parseColor("#F2F5FA")
            WindowInsetsControllerCompat(this, decorView).isAppearanceLightNavigationBars = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isNavigationBarContrastEnforced = false
            }
            decorView.setPadding(0, 0, 0, 0)
        }
        installBottomInsetListener(contentView)

        typeLabelsById.forEach { (viewId, type) ->
            findViewById<TextView>(viewId).apply {
                // refreshSelection later sets the same flag again and also applies the typeface.
                isSelected = type == selectedType
                setOnClickListener {
                    selectedType = type
                    refreshSelection()
                }
            }
        }
        refreshSelection()
        findViewById<View>(R.id.ivTypeDialogClose).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tvTypeConfirm).setOnClickListener {
            // The callback receives whichever option was tapped last, not initialType.
            dismiss()
            onConfirm(selectedType)
        }
    }

    private fun installBottomInsetListener(root: View) {
        // Captured once, so the bottom padding never falls below the layout's own value. For
        // example, with 16px of layout padding and a 48px bar the padding becomes 48, and with no
        // bar it stays 16.
        val initialBottomPadding = root.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val systemBottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val bottomInset = maxOf(initialBottomPadding, systemBottomInset)
            // Skips setPadding when the padding already matches.
            if (view.paddingBottom != bottomInset) {
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomInset)
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    override fun show() {
        super.show()
        // The width fills the screen and the height fits the content.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    private fun refreshSelection() {
        typeLabelsById.forEach { (viewId, type) ->
            findViewById<TextView>(viewId).apply {
                isSelected = type == selectedType
                // The selected option is drawn bold and the others normal, based on the flag set
                // just above.
                typeface = Typeface.create("sans-serif", if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            }
        }
    }
}
