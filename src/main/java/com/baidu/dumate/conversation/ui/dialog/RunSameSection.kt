/*
 * Groups items under one section type; the list may be empty.
 */
package com.baidu.dumate.conversation.ui.dialog

data class RunSameSection(
    val type: RunSameSectionType,
    val items: List<RunSameItem>
)
