/*
 * Two-value state of a markdown block: ACTIVE or STABLE.
 */
package com.baidu.dumate.conversation.ui.markdown.block

enum class MarkdownBlockState {
    ACTIVE,
    STABLE
    ;
}
