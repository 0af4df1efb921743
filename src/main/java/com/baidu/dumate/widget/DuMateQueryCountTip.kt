/*
 * Builds a tip bar that inflates its own content, sets a banner background with 16dp by 13dp
 * padding, and starts hidden. The open button forwards to onOpenClick. The close icon hides the
 * bar through dismiss and then calls onCloseClick. dismiss is the only place in this class that
 * reports to onVisibilityChanged, and it only ever reports false.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.dumate.R

class DuMateQueryCountTip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val HIDDEN_VISIBILITY = View.GONE
        private val ACCENT_COLOR = Color.parseColor("#FA423C")
    }

    private val mText: TextView
    private val mButton: TextView
    private val mClose: ImageView

    var onOpenClick: (() -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null
    var onVisibilityChanged: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_query_count_tip, this, true)

        mText = findViewById(R.id.tvQueryTipText)
        mButton = findViewById(R.id.btnQueryTipOpen)
        mClose = findViewById(R.id.ivQueryTipClose)

        setBackgroundResource(R.drawable.bg_upgrade_banner)
        // Rounds dp to the nearest pixel: at density 2.75, 16dp gives 44.5, truncated to 44, and
        // 13dp gives 36.25, truncated to 36.
        val padH = (16 * resources.displayMetrics.density + 0.5f).toInt()
        val padV = (13 * resources.displayMetrics.density + 0.5f).toInt()
        setPadding(padH, padV, padH, padV)

        mButton.setOnClickListener { onOpenClick?.invoke() }
        mClose.setOnClickListener {
            dismiss()
            onCloseClick?.invoke()
        }

        visibility = HIDDEN_VISIBILITY
    }

    private fun dismiss() {
        // Read before hiding so that onVisibilityChanged(false) fires only when the bar really
        // goes from visible to gone; a second close, or a dismiss while INVISIBLE, stays silent.
        val wasVisible = visibility == View.VISIBLE
        visibility = HIDDEN_VISIBILITY
        if (wasVisible) {
            onVisibilityChanged?.invoke(false)
        }
    }
}
