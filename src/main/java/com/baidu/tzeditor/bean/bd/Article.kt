/*
 * Data class carrying a single article title string, with no serialization annotations.
 */
package com.baidu.tzeditor.bean.bd

data class Article(
    val title: String
)
