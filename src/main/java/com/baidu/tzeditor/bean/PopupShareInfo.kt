/*
 * Holds a popup's share title, content, icon and url as non-null strings.
 */
package com.baidu.tzeditor.bean

data class PopupShareInfo(
    val title: String,
    val content: String,
    val icon: String,
    val url: String
)
