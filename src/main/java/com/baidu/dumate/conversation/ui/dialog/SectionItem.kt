/*
 * Entries of a sectioned list: a counted header, an item row, or an empty-section placeholder.
 */
package com.baidu.dumate.conversation.ui.dialog

sealed class SectionItem {
    data class Header(val type: RunSameSectionType, val count: Int) : SectionItem()
    data class Row(val item: RunSameItem) : SectionItem()
    data class EmptySection(val type: RunSameSectionType) : SectionItem()
}
