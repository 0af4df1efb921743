/*
 * Hosts four mutually exclusive states: a model rate-limit card, a resource-limit card, a
 * cancelled message and a waiting message. Each show method first hides the other three. It then
 * creates its own child on first use and caches it in a field, so repeated calls reuse one view
 * instead of stacking duplicates. The hide methods only change the visibility of children already
 * created and do nothing for a state never shown.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.bean.PointsQuotaBean
import kotlin.math.ceil

/**
 * 限流卡片状态管理视图 — 模型限流 / 资源限流 / 已取消 / 等待中
 */
class RateLimitCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /** 将剩余秒数换算为分钟（向上取整），为空或非正时返回 10 */
        fun formatMinutes(seconds: Long?): Int {
            // Examples: null or 0 gives 10, 61 seconds gives ceil(1.017) = 2, 120 seconds gives
            // exactly 2.
            if (seconds == null || seconds <= 0) return 10
            return ceil(seconds / 60.0).toInt()
        }
    }

    private var rateLimitCard: View? = null
    private var resourceLimitCard: View? = null
    private var cancelledText: TextView? = null
    private var waitingText: TextView? = null

    init {
        // Layout params already supplied, for example from XML, are kept; the LinearLayout default
        // applies only when none exist.
        layoutParams = layoutParams ?: LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    fun showRateLimit(throttleInfo: PointsQuotaBean.ModelThrottleInfo, onUpgradeClick: () -> Unit) {
        hideResourceLimit()
        hideCancelled()
        hideWaiting()
        // Inflating against this parent with attachToRoot false still builds layout params from
        // the layout's root attributes; addView then attaches it once and the field caches it.
        val card = rateLimitCard ?: LayoutInflater.from(context)
            .inflate(R.layout.view_rate_limit_card, this, false).also {
                addView(it)
                rateLimitCard = it
            }
        card.visibility = View.VISIBLE
        // Recomputed on every call, so a later call with a new throttleRemaining updates the
        // minutes on the reused card.
        card.findViewById<TextView>(R.id.tvRateLimitMain).text =
            "任务已提交，预计等待 ${formatMinutes(throttleInfo.throttleRemaining)} 分钟"
        // Replaces any earlier listener, so only the callback from the latest call runs.
        card.findViewById<View>(R.id.rateLimitUpgradeGroup).setOnClickListener { onUpgradeClick() }
    }

    fun showResourceLimit() {
        hideRateLimit()
        hideCancelled()
        hideWaiting()
        val card = resourceLimitCard ?: LayoutInflater.from(context)
            .inflate(R.layout.view_resource_limit_card, this, false).also {
                addView(it)
                resourceLimitCard = it
            }
        card.visibility = View.VISIBLE
    }

    fun showCancelled() {
        hideRateLimit()
        hideResourceLimit()
        hideWaiting()
        val tv = cancelledText ?: TextView(context).also { tv ->
            tv.textSize = 14f
            // The hex literal is a Long in Kotlin, and toInt() keeps its low 32 bits as the ARGB
            // int that setTextColor expects.
            tv.setTextColor(0xFF818999.toInt())
            tv.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            addView(tv)
            cancelledText = tv
        }
        // Set on every call, not only on creation, so the text is always present once the view is
        // shown.
        tv.text = "用户已手动终止任务"
        tv.visibility = View.VISIBLE
    }

    fun showWaiting() {
        hideRateLimit()
        hideResourceLimit()
        hideCancelled()
        val tv = waitingText ?: TextView(context).also { tv ->
            tv.textSize = 14f
            tv.setTextColor(0xFF818999.toInt())
            tv.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            addView(tv)
            waitingText = tv
        }
        tv.text = "等待原设备启动后继续执行"
        tv.visibility = View.VISIBLE
    }

    /**
     * A null-aware call, so this does nothing if the card was never inflated.
     */
    fun hideRateLimit() {
        rateLimitCard?.visibility = View.GONE
    }

    fun hideResourceLimit() {
        resourceLimitCard?.visibility = View.GONE
    }

    fun hideCancelled() {
        cancelledText?.visibility = View.GONE
    }

    fun hideWaiting() {
        waitingText?.visibility = View.GONE
    }
}
