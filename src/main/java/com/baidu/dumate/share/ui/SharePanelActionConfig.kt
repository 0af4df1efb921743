/*
 * Describes a share panel: its title, optional copy-link, more, WeChat and extra actions, and a
 * close callback.
 */
package com.baidu.dumate.share.ui

data class SharePanelActionConfig(
    val title: CharSequence,
    val copyLink: SharePanelAction?,
    val more: SharePanelAction?,
    val wechat: SharePanelAction? = null,
    val wechatTimeline: SharePanelAction? = null,
    val extraActions: List<SharePanelAction> = emptyList(),
    val onClose: () -> Unit
)
