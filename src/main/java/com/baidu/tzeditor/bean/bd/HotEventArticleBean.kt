/*
 * Holds one article's title, body content and link as strings.
 */
package com.baidu.tzeditor.bean.bd

data class HotEventArticleBean(
    val content: String,
    val title: String,
    val url: String
)
