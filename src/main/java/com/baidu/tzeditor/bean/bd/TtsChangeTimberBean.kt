/*
 * Wraps a list of TtsTimberInfo entries in one container value.
 */
package com.baidu.tzeditor.bean.bd

data class TtsChangeTimberBean(
    val list: List<TtsTimberInfo>
)
