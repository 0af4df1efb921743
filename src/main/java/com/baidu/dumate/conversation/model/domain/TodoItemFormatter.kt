package com.baidu.dumate.conversation.model.domain

/** Part.TodoItem status -> Markdown 复选框。 */
internal data object TodoItemFormatter : (Part.TodoItem) -> CharSequence {
    override fun invoke(item: Part.TodoItem): CharSequence {
        // Any status not listed gets the empty box "[ ]".
        val mark = when (item.status) {
            "completed" -> "[x]"
            "in_progress", "in-progress" -> "[~]"
            else -> "[ ]"
        }
        return "$mark ${item.content}"
    }
}
