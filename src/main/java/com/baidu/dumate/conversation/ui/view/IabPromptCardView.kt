/*
 * Prompt card whose title and description views are found after inflation. bindPrompt writes into
 * them, so before onFinishInflate it does nothing. On API 28 and later the title's typeface is set
 * to weight 500. clearPrompt leaves the text unchanged.
 */
package com.baidu.dumate.conversation.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R

/**
 * 浏览器接管会话开始提示卡片。
 *
 * 标题与设备提示文案由 [bindPrompt] 写入。
 */
class IabPromptCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var titleView: TextView? = null
    private var descView: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById(R.id.iab_prompt_title)
        descView = findViewById(R.id.iab_prompt_desc)
        // medium 500 weight —— API 28+ 走 Typeface.create(weight)，更低版本保持默认
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            titleView?.let {
                it.typeface = android.graphics.Typeface.create(
                    it.typeface, 500, false
                )
            }
        }
    }

    /**
     * 写入会话开始提示文案。
     *
     * @param title 标题文案，null 时置空
     * @param deviceName 设备名；为空或空白时使用 fallback 文案
     */
    fun bindPrompt(title: String?, deviceName: String?) {
        // A null title shows as empty text.
        titleView?.text = title ?: ""
        // A null, empty or whitespace-only name such as "  " gets the fallback text; any other
        // name is formatted into the hint string.
        val device = if (deviceName.isNullOrBlank()) {
            context.getString(R.string.dumate_iab_prompt_device_hint_fallback)
        } else {
            context.getString(R.string.dumate_iab_prompt_device_hint, deviceName)
        }
        descView?.text = device
    }

    /** 无需清理，保持当前文案。 */
    fun clearPrompt() {
    }
}
