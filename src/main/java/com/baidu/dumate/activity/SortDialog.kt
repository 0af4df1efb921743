/*
 * Shows a bottom sheet with three sort options and marks the one equal to currentKey as selected.
 * Each tap closes the sheet first, then calls onSelect only when the key differs from the current
 * one.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.dumate.R

/**
 * The file library's sort sheet: "time", "session" or "size". Tapping an option other than the current one
 * closes the sheet and hands the key to [onSelect].
 */
class SortDialog(
    activity: Activity,
    private val currentKey: String,
    private val onSelect: (String) -> Unit
) : Dialog(activity, R.style.BottomSheetDialog) {

    /**
     * Maps each view id to a sort key, the same three keys that FileSearchCache's sortBy produces.
     */
    private val keysById = mapOf(
        R.id.optSortTime to "time",
        R.id.optSortSession to "session",
        R.id.optSortSize to "size",
    )

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_file_sort, null, false))
        // Anchors the sheet to the bottom at full width, with a transparent window background so
        // the layout's own background shows.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        keysById.forEach { (viewId, key) ->
            findViewById<TextView>(viewId).apply {
                isSelected = key == currentKey
                setOnClickListener {
                    dismiss()
                    // Tapping the current option only dismisses the sheet.
                    if (key != currentKey) onSelect(key)
                }
            }
        }
    }
}
