/*
 * Pairs a popup type code with its popup detail, which may be null.
 */
package com.baidu.tzeditor.bean

data class CommonPopupInfo(
    val type: Int,
    val popup: CommonPopupDetail?
)
