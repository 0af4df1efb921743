/*
 * Flattens sections into adapter rows: each section gives a header with its count, then its rows
 * or one empty marker. For example, [A:2, B:0] gives Header, Row, Row, Header, EmptySection.
 */
package com.baidu.dumate.conversation.ui.dialog

fun List<RunSameSection>.toItems(): List<SectionItem> {
    val items = ArrayList<SectionItem>()
    for (section in this) {
        items.add(SectionItem.Header(section.type, section.items.size))
        if (section.items.isEmpty()) {
            items.add(SectionItem.EmptySection(section.type))
        } else {
            for (item in section.items) {
                items.add(SectionItem.Row(item))
            }
        }
    }
    return items
}
