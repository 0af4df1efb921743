/*
 * Draws a centered white character on a filled oval as an avatar; init fixes the look and
 * setTextAvatar only changes the text.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Round avatar. setTextAvatar shows the first character of a name on a filled circle.
 */
class DuMateAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFF4E6EF2.toInt())
        }
    }

    fun setTextAvatar(name: String?) {
        // Trimming first means "  Li" shows "L"; a null or blank name leaves an empty circle.
        text = name?.trim()?.take(1).orEmpty()
    }
}
