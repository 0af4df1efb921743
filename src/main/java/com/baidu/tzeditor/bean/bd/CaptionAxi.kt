/*
 * One timed text piece inside a Caption, with Long begin and end.
 */
package com.baidu.tzeditor.bean.bd

data class CaptionAxi(
    val begin: Long,
    val end: Long,
    val text: String
)
