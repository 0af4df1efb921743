/*
 * Section kinds; HeaderHolder picks each header's icon and title from this.
 */
package com.baidu.dumate.conversation.ui.dialog

enum class RunSameSectionType {
    FILE,
    SKILL,
}
