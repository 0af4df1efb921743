/*
 * Rebuilds a share panel inside the root view from a SharePanelActionConfig: bindPanel clears the
 * root, adds a header with the title and a close glyph that calls onClose, then a row of
 * equal-width items that buildItem inflates, each calling its action's onClick when tapped.
 */
package com.baidu.dumate.share.ui

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.dumate.R
import com.baidu.dumate.util.DensityUtils

/**
 * 把 [SharePanelActionConfig] 填进分享面板视图：标题、一排操作项（复制链接、更多、微信、朋友圈及附加项）
 * 与关闭按钮。
 */
class SharePanelViews(private val root: View) {

    fun bindPanel(config: SharePanelActionConfig) {
        // A root that is not a ViewGroup cannot hold children, so nothing is bound.
        val container = root as? ViewGroup ?: return
        val context = root.context
        // Clearing first lets bindPanel run again without stacking a second header and row.
        container.removeAllViews()
        val pad = DensityUtils.dp(context, 16)
        container.setPadding(pad, pad, pad, pad)

        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        header.addView(TextView(context).apply {
            text = config.title
            textSize = 16f
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(TextView(context).apply {
            text = "\u2715"
            textSize = 16f
            setOnClickListener { config.onClose() }
        })
        container.addView(header)

        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, pad, 0, 0)
        }
        // Null built-in actions are dropped and extras follow in list order; zero width with
        // weight 1 gives, say, five items a fifth of the row each.
        listOfNotNull(config.copyLink, config.more, config.wechat, config.wechatTimeline)
            .plus(config.extraActions)
            .forEach { action -> row.addView(buildItem(row, action), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
        container.addView(row)
    }

    private fun buildItem(parent: ViewGroup, action: SharePanelAction): View {
        // attachToRoot is false because the caller adds the item itself with its own weighted
        // params.
        val item = LayoutInflater.from(parent.context).inflate(R.layout.item_share_menu, parent, false)
        item.findViewById<ImageView>(R.id.icon)?.apply {
            setImageResource(action.iconRes)
            setBackgroundResource(action.backgroundRes)
        }
        item.findViewById<TextView>(R.id.title)?.apply {
            text = action.label
            gravity = Gravity.CENTER
        }
        item.setOnClickListener { action.onClick() }
        return item
    }
}
