/*
 * One settings row with text, url, split flag and an optional click handler.
 */
package com.baidu.tzeditor.bean.bd

import android.view.View

data class SettingItemBean(
    val type: String,
    val title: String,
    val content: String? = null,
    val url: String,
    val isSplit: Boolean = false,
    val click: View.OnClickListener? = null
)
