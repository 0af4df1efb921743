package com.baidu.dumate.conversation.ui.adapter

import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ChatBlockModel

/**
 * AssistantBlockViewHolder - 助手块视图持有者
 */
class AssistantBlockViewHolder {

    /**
     * 将开关状态转交给持有者处理
     */
    class ToggleForwarder(private val holder: AssistantBlockViewHolder) : (Boolean?) -> Unit {
        override fun invoke(checked: Boolean?) {
            // A null state is passed through unchanged.
            holder.onToggle(checked)
        }
    }

    /**
     * 以 "#" 拼接条目的三个字段
     */
    class EntryFormatter : (Part.EntryPart) -> CharSequence {
        override fun invoke(it: Part.EntryPart) = "${it.id}#${it.kind}#${it.value}"
    }

    /**
     * 取出标签文本
     */
    class LabelFormatter : (Part.LabelPart) -> CharSequence {
        override fun invoke(it: Part.LabelPart): CharSequence = it.label
    }

    class DelimitedFormatter : (Part.IdentifiedPart) -> CharSequence {
        /**
         * Joins id, title and status with "#", e.g. "1", "T", "done" give "1#T#done".
         */
        override fun invoke(it: Part.IdentifiedPart) = "${it.id}#${it.title}#${it.status}"
    }

    /**
     * 提交回复，不带关闭回调
     */
    class ReplySubmitAction(
        private val replyBlock: ChatBlockModel,
        private val holder: AssistantBlockViewHolder,
        private val blockId: String,
        private val replyIndex: Int
    ) : () -> Unit {
        override fun invoke() {
            val text = replyBlock.textParts.joinToString("\n\n") { it.text }
            // 空文本按 null 传递
            holder.onReplySubmit?.invoke(
                blockId, replyIndex, replyBlock.replyId, text.takeIf { it.isNotEmpty() }, replyBlock.replyMeta, null
            )
        }
    }

    /**
     * 提交回复并携带关闭回调；未设置提交回调时直接关闭
     */
    class DismissibleReplySubmitAction(
        private val replyBlock: ChatBlockModel,
        private val holder: AssistantBlockViewHolder,
        private val blockId: String,
        private val replyIndex: Int
    ) : (() -> Unit) -> Unit {
        override fun invoke(onDismiss: () -> Unit) {
            // Parts are joined with a blank line, e.g. "a" and "b" give "a\n\nb"; no parts give
            // "", which is passed on as null.
            val text = replyBlock.textParts.joinToString("\n\n") { it.text }
            // When onReplySubmit is unset, the safe call yields null and onDismiss runs here, so
            // the caller is still closed.
            holder.onReplySubmit?.invoke(
                blockId, replyIndex, replyBlock.replyId, text.takeIf { it.isNotEmpty() }, replyBlock.replyMeta, onDismiss
            ) ?: onDismiss()
        }
    }
}
