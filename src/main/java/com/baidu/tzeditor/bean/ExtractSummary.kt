/*
 * Carries a status code, a list of titles and a toast message.
 */
package com.baidu.tzeditor.bean

data class ExtractSummary(
    val status: Int,
    val titles: List<String>,
    val toast: String
)
