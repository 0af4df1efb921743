/*
 * Holds one text selection. isEmpty is true when end is at or before start, and matchesSlot
 * compares only the item key and block index.
 */
package com.baidu.dumate.conversation.ui.action

/**
 * 一次文本选择：所在内容（itemKey + blockIndex）与选中的字符区间 [start, end)。
 */
data class SelectionSession(
    val itemKey: String,
    val blockIndex: Int,
    val start: Int,
    val end: Int,
    val sourceBlockId: String,
    val partId: String? = null
) {
    fun isEmpty(): Boolean = end <= start

    fun matchesSlot(slot: SelectionSlot): Boolean =
        slot.itemKey == itemKey && slot.blockIndex == blockIndex
}
