/*
 * Plain immutable record of a post: ids, title and body text.
 */
package com.baidu.tzeditor.bean.bd

data class PostBean(
    val id: Int,
    val userId: Int,
    val title: String,
    val body: String
)
