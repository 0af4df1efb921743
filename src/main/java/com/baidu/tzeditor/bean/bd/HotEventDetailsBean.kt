/*
 * Carries one string of detail content and has no other fields.
 */
package com.baidu.tzeditor.bean.bd

data class HotEventDetailsBean(
    val content: String
)
