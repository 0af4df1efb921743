/*
 * Bottom bar for a text editor that shows a character count against a limit, an action icon that
 * switches between polish and recover, and a badge with a remaining count from TtvRewriteCounter.
 * textBeautifyCompleted is the shared state. It picks the icon and decides whether a click calls
 * onPolish or onRecover on the registered listener. updateTextCount and setTextBeautifyCompleted
 * both end in refreshBeautifyIcon, which hides the badge in the recover state and re-reads the
 * counter otherwise.
 */
package com.baidu.tzeditor.view.hotspot.content

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import rewrite.TtvRewriteCounter
import com.baidu.dumate.R
import com.baidu.dumate.databinding.ViewAiBeautifyBottomBarBinding
import com.baidu.tzeditor.base.utils.ToastUtils
import extensions.gone
import extensions.inflater

class AIBeautifyBottomBar : RelativeLayout {

    private var textBeautifyCompleted = false

    private val binding = ViewAiBeautifyBottomBarBinding.inflate(context.inflater, this, true)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private var onBottomBarClickListener: BottomBarClickListener? = null
    /**
     * Used as the denominator in the count and as the threshold above which the count turns red;
     * init sets it to 800, and callers may change it.
     */
    var textLimitCount: Int = 0

    private fun init(context: Context, attrs: AttributeSet?) {
        textLimitCount = 800
        initViews(context)
    }

    private fun initViews(context: Context) {
        binding.run {
            // Only the AI script entry stays visible and clickable; the video and link extract
            // entries are hidden here.
            rlVideoExtract.gone()
            rlLinkExtract.gone()
            rlAiScript.setOnClickListener {
                onBottomBarClick(it)
            }
        }
        refreshRewriteBadge()
    }

    fun refreshRewriteBadge() {
        // A count of zero or below hides the badge; a positive count is shown as its number.
        val remainCount = TtvRewriteCounter.getCount("type_ttv_rewrite")
        if (remainCount <= 0) {
            binding.hotsPotBottomCoin.visibility = View.GONE
        } else {
            binding.hotsPotBottomCoin.visibility = View.VISIBLE
            binding.tvHotsPotBottomCoin.text = remainCount.toString()
        }
    }

    private fun onBottomBarClick(view: View) {
        if (textBeautifyCompleted) {
            onBottomBarClickListener?.onRecover()
        } else {
            onBottomBarClickListener?.onPolish()
        }
    }

    fun updateTextCount(textCount: Int) {
        val countBuilder: StringBuilder = StringBuilder()
        // The displayed count is capped at 5000, and a toast is shown on every update with a
        // longer text.
        if (textCount > 5000) {
            countBuilder.append("5000/$textLimitCount")
            ToastUtils.showRes(R.string.ttv_edit_text_limit_tips)
        } else {
            countBuilder.append("${textCount}/$textLimitCount")
        }

        // Only the number before the slash is coloured. With limit 800, 900 gives "900/800" with a
        // span over 3 characters. 6200 gives "5000/800" with a span over 4, since the length comes
        // from the capped value. The rest keeps the current text colour.
        if (textCount > textLimitCount) {
            val highLightCount: SpannableStringBuilder = SpannableStringBuilder(countBuilder)
            highLightCount.setSpan(
                ForegroundColorSpan(
                    context.getColor(R.color.color_FF4D4C)
                ), 0, minOf(textCount, 5000).toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            binding.tvTextCount.text = highLightCount
        } else {
            // At or under the limit the whole count uses this colour, for example 500 shows
            // "500/800".
            binding.tvTextCount.setTextColor(context.getColor(R.color.color_D9FFFFFF))

            binding.tvTextCount.text = countBuilder
        }
        refreshBeautifyIcon()
    }

    fun refreshBeautifyIcon() {
        if (textBeautifyCompleted) {
            binding.ivAiScript.setImageResource(R.drawable.img_ai_recover)
            binding.hotsPotBottomCoin.visibility = View.GONE
        } else {
            binding.ivAiScript.setImageResource(R.drawable.img_ai_polish)
            refreshRewriteBadge()
        }
    }

    fun setTextBeautifyCompleted(completed: Boolean) {
        this.textBeautifyCompleted = completed
        // The icon is refreshed at once, so the bar matches the new state without waiting for a
        // text change.
        refreshBeautifyIcon()
    }

    fun getOnBottomBarClickListener(): BottomBarClickListener? {
        return onBottomBarClickListener
    }

    fun setOnBottomBarClickListener(listener: BottomBarClickListener?) {
        this.onBottomBarClickListener = listener
    }

    interface BottomBarClickListener {
        fun onPolish()

        fun onRecover()
    }

    companion object

}
