/*
 * Decides whether an assistant block qualifies for a read report. shouldMarkRead rejects running
 * blocks and blocks with a first-message template or a pending message, then requires reply
 * content through isBlankContent and a finished task through isTaskDone.
 */
package dravitix

import com.baidu.dumate.conversation.model.domain.Part
import com.baidu.dumate.conversation.model.presentation.ConversationBlock

object BlockFilter {

    /** 泛消息旁路上报过滤：block 有内容、非运行中、无首条消息模板、任务已完成 */
    fun shouldMarkRead(block: ConversationBlock.AssistantBlock): Boolean {
        if (block.isRunning) return false
        if (block.firstMessageText != null || block.hasPendingMessage) return false
        if (!isBlankContent(block)) return false
        return isTaskDone(block)
    }

    fun isTaskDone(block: ConversationBlock.AssistantBlock): Boolean {
        val lastStatus = block.messages.flatMap { it.parts }
            .filterIsInstance<Part.StatusPart>()
            .lastOrNull()
        // Only the last status part across all messages counts, and a block with no status part is
        // treated as done; an earlier "done" followed by another phase gives false.
        return lastStatus == null || lastStatus.phase == "done"
    }

    fun isBlankContent(block: ConversationBlock.AssistantBlock): Boolean {
        // True as soon as any reply has non-blank text or HTML, or at least one export, card,
        // image or video; an empty replyBlocks list gives false.
        return block.replyBlocks.any { reply ->
            !reply.mainText.isNullOrBlank()
                    || !reply.htmlContent.isNullOrBlank()
                    || reply.fileExports.isNotEmpty()
                    || reply.appCards.isNotEmpty()
                    || reply.images.isNotEmpty()
                    || reply.videos.isNotEmpty()
        }
    }
}
