/*
 * Shows a tip, hidden at first, that states how long a named plan has left, with the
 * remaining-days part drawn in EXPIRE_COLOR. showPlan builds the styled text and makes the view
 * visible. The close icon hides the view and then calls onCloseClick, while the renew button only
 * forwards to onRenewClick. The callbacks are read at click time, so they can be assigned after
 * construction.
 */
package com.baidu.dumate.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.dumate.R

/**
 * 会员到期提示组件。
 */
class DuMateMemberExpireTip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val HIDDEN_VISIBILITY = View.GONE
        private val EXPIRE_COLOR = Color.parseColor("#FA423C")
    }

    private val mTitle: TextView
    private val mRenew: TextView
    private val mClose: ImageView

    var onRenewClick: (() -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null

    init {
        // Attaching to this view makes the inflated children its own, and the findViewById calls
        // below rely on that.
        LayoutInflater.from(context).inflate(R.layout.view_member_expire_tip, this, true)

        mTitle = findViewById(R.id.tvMemberExpireTitle)
        mRenew = findViewById(R.id.btnMemberExpireRenew)
        mClose = findViewById(R.id.ivMemberExpireClose)

        // 续费、关闭点击回调
        mRenew.setOnClickListener { onRenewClick?.invoke() }
        mClose.setOnClickListener {
            hide()
            onCloseClick?.invoke()
        }

        visibility = HIDDEN_VISIBILITY
    }

    fun showPlan(planName: String, daysLeft: Int) {
        val msg = buildMessage(planName, daysLeft)
        mTitle.text = msg
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = HIDDEN_VISIBILITY
    }

    private fun buildMessage(planName: String, daysLeft: Int): CharSequence {
        // Zero selects the due-today wording and a shorter sentence; any other value is printed as
        // a count, so 3 gives "3 天到期".
        val remain = if (daysLeft == 0) "今日到期" else "${daysLeft} 天到期"
        val full = if (daysLeft == 0) "$planName 会员 $remain" else "$planName 会员还有 $remain"
        val spannable = SpannableString(full)
        // remain is always the tail of full, so the span covers exactly that part: plan "VIP" with
        // 3 days gives a full text of 14 characters and a highlight from 9 to 14.
        val highlightStart = full.length - remain.length
        spannable.setSpan(
            ForegroundColorSpan(EXPIRE_COLOR),
            highlightStart,
            full.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }
}
